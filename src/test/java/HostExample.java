/*
 * Runs every extension once, in sequence, inside one activity, printing each job's result with
 * show while all log lines are echoed to standard output, so the native callbacks appear between
 * the results. The jobs share that activity and the libraries' static lists. Work done on
 * background threads is awaited with NativeSide.waitUntil before the next job starts. Nothing is
 * asserted; a failure shows only as an exception or as unexpected printed output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.madhat.diamond.MainActivity;
import com.seventeenbullets.offerwall.OfferManager;
import com.seventeenbullets.offerwall.OfferObj;
import com.seventeenbullets.offerwall.TransactionObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The example: starts the app and plays the game's native side, calling each extension as the
 * game does, once for each job. Lines tagged GameNative are what the native side received.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	private static void show(String job, Object result)
	{
		System.out.println("== " + job + ": " + result);
	}

	/**
	 * Runs the main looper's due tasks, which is where work an extension posts to the UI thread is
	 * carried out in this test.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception
	{
		// Sends every log line, the GameNative ones included, to standard output.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.addActivityResultListener((request, result, data) -> show("1 activity result reached the listener", request + " " + result));
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW), 1);
		// The listener registered above sees request code 1 and RESULT_OK, which is -1.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);

		for (String name : new String[] {"com.example.farm", "com.example.zoo"})
		{
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			// Version name and code come from the name length: "com.example.farm" has 16
			// characters, giving 16 and "16.0", and "com.example.zoo" gives 15 and "15.0".
			info.versionName = name.length() + ".0";
			info.setLongVersionCode(name.length());
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		// Only farm gets a launcher activity, so it alone can be launched; zoo is installed but
		// has nothing to launch.
		ComponentName farmMain = new ComponentName("com.example.farm", "com.example.farm.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(farmMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(farmMain, launcher);
		AndroidPackageInfo packages = new AndroidPackageInfo();
		// com.example.none is not installed, so it shows false, 0 and an empty name, as
		// PackagesTest expects.
		for (String name : new String[] {"com.example.farm", "com.example.zoo", "com.example.none"})
			show("2 package " + name, packages.AndroidPackageInfo_isPackageInstalled(name) + " "
					+ packages.AndroidPackageInfo_getPackageBuildVersion(name) + " '"
					+ packages.AndroidPackageInfo_getPackageBuildVersionName(name) + "'");
		show("3 dpi", packages.getXdpi() + " x " + packages.getYdpi());
		AndroidLaunchIntent launch = new AndroidLaunchIntent();
		show("4 launch com.example.farm", launch.AndroidLaunchIntent_launch("com.example.farm") + " "
				+ shadowOf(activity).getNextStartedActivity().getComponent());
		show("4 launch com.example.none", launch.AndroidLaunchIntent_launch("com.example.none"));
		show("5 popup", new PopupNotification().showPopupNotification("Welcome back!") + " " + ShadowToast.getTextOfLatestToast());
		show("6 device id", new OpenUDID().getOpenUDID());

		s3eWebView web = new s3eWebView();
		int page = web.s3eWebViewCreate();
		show("7 web view create", page);
		show("7 navigate", web.s3eWebViewNavigate(page, "rom://index.html#news"));
		show("7 show placed", web.s3eWebViewShow(page, 10, 20, 300, 200) + " visible " + web.s3eWebViewIsVisible(page));
		// The web view is looked up as the first child of the second child of the activity's
		// content view.
		WebView view = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
		show("7 loaded", shadowOf(view).getLastLoadedUrl());
		// The URL with its anchor is read only after 400 ms of delayed main-looper tasks have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		show("7 loaded with its anchor", shadowOf(view).getLastLoadedUrl());
		// The page load is finished by hand, since the shadow web view never loads anything.
		shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/index.html");
		show("10 link http", shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/")
				+ " " + shadowOf(activity).getNextStartedActivity());
		show("10 link app", shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://shop"));
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", "http://bad.example/");
		show("8 hide", web.s3eWebViewHide(page) + " visible " + web.s3eWebViewIsVisible(page));
		show("8 clear cache, release", web.s3eWebViewClearCache(page) + " " + web.s3eWebViewRelease(page));
		show("8 show released", web.s3eWebViewShow(page, 0, 0, 0, 0));
		int[] modal = {-1};
		// The modal call blocks until the modal closes, so it runs on its own thread while this
		// thread keeps the main looper going.
		Thread engine = new Thread(() -> modal[0] = web.s3eWebViewCreateModal("http://example.com/help"));
		engine.start();
		// Main-looper tasks run until the other thread ends or reaches a timed wait, which is
		// taken here as the modal being open.
		while (engine.isAlive() && engine.getState() != Thread.State.TIMED_WAITING)
			idle();
		show("9 modal open, second modal", web.s3eWebViewCreateModal("rom://other.html"));
		// Back closes the modal, letting the blocked call return its result into modal[0].
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		engine.join();
		show("9 modal closed by Back", modal[0]);

		s3eIME ime = new s3eIME();
		show("11 IME start", ime.s3eIMEStartSession());
		for (int key : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I})
		{
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		show("11 IME end", ime.s3eIMEEndSession() + " buffer " + ime.s3eIMEGetBuffer());
		// "héllo" has 5 characters but 6 UTF-8 bytes; TextInputTest's "aé" giving 3 matches a byte
		// count for BUFFER_LEN, and cursor 9 lies past the end.
		ime.s3eIMESetBuffer("héllo");
		show("12 buffer length, set cursor 1, selection end 3", ime.s3eIMEGetInt(s3eIME.BUFFER_LEN) + " "
				+ ime.s3eIMESetInt(s3eIME.CURSOR_POS, 1) + " " + ime.s3eIMESetInt(s3eIME.SELECTION_END, 3));
		show("12 cursor, selection end, cursor 9", ime.s3eIMEGetInt(s3eIME.CURSOR_POS) + " "
				+ ime.s3eIMEGetInt(s3eIME.SELECTION_END) + " " + ime.s3eIMESetInt(s3eIME.CURSOR_POS, 9));
		SoftKeyboard keyboard = new SoftKeyboard();
		show("13 soft keyboard show, hide", keyboard.showSoftKeyboard() + " " + keyboard.hideSoftKeyboard());

		// The contacts provider and network country of ContactPickerTest are set up here, so
		// picking contact 1 yields +442079460000.
		Robolectric.setupContentProvider(ContactPickerTest.ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
		show("14 pick contact", new ContackPicker().selectPhoneNumber());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));

		for (String name : new String[] {"Farm", "Zoo"})
		{
			OfferObj offer = new OfferObj();
			offer.name = name;
			offer.description = "Play " + name;
			// Amounts are ten times the name length: Farm 40, Zoo 30.
			offer.amount = name.length() * 10;
			OfferManager.offers.add(offer);
		}
		TransactionObj transaction = new TransactionObj();
		transaction.transactionId = "t-1";
		transaction.money = 30;
		// t-1 is delivered with the first offer list only; the second call sends the offers again
		// but not the transaction.
		OfferManager.transactions.add(transaction);
		OfferWall wall = new OfferWall();
		wall.offerWall_start("diamond", "secret", "");
		show("15 offers, first time", "");
		// 3000000000 is above Integer.MAX_VALUE, so the experience value must travel as a long.
		wall.offerWall_getOfferList(5, 3000000000L);
		show("15 offers, second time (transaction already seen)", "");
		wall.offerWall_getOfferList(5, 3000000000L);
		wall.offerWall_logEvent("bossKilled");
		wall.offerWall_logLevelUpEvent(6);
		wall.offerWall_logPaymentEvent(4.99);
		wall.offerWall_logTutorialPassedEvent();
		wall.offerWall_logEffectiveInstallEvent();
		show("16 offer wall events", "logged");

		// PACKAGE is read by reflection so the catalogue matches whatever package
		// AndroidMarketInfo asks for; the ".hd" entry checks that the match is exact.
		String app = ReflectionHelpers.getStaticField(AndroidMarketInfo.class, "PACKAGE");
		MarketSession.catalogue.add(new Market.App("1", app, 42));
		MarketSession.catalogue.add(new Market.App("2", app + ".hd", 43));
		// Counting lines first lets the wait end on the first new native line, the background
		// thread's answer.
		int before = NativeSide.lines().size();
		show("17 market version", new AndroidMarketInfo().AndroidMarketInfo_startGettingCurrentAppMarketVersion());
		NativeSide.waitUntil(() -> NativeSide.lines().size() > before);

		PushNotification push = new PushNotification();
		// No push id exists before enabling, so the first copy is null.
		show("18 push id before", push.copyAPID());
		push.enablePushNotifications(true);
		show("18 push id after enable", push.copyAPID());
		push.enablePushNotifications(false);
		show("18 push id after disable", push.copyAPID());

		GoogleAnalitics analytics = new GoogleAnalitics();
		analytics.googleAnalitics_start("UA-1", 77);
		analytics.googleAnalitics_logEvent("level", "up", "boss", 6);
		analytics.googleAnalitics_logPageView("/shop");
		analytics.googleAnalitics_setCustomVar(1, "tier", "gold", 1);
		// The analytics hits are sent by stop, so their log lines follow this one.
		show("19 analytics", "stop");
		analytics.googleAnalitics_stop();

		TwitterExt twitter = new TwitterExt();
		show("20 twitter login", twitter.twitter_login("consumer-key", "consumer-secret"));
		// Login work posted to the main thread runs here, before the status is read.
		idle();
		show("20 login status", twitter.twitter_loginStatus());
		show("21 post", twitter.twitter_post("I got 100 diamonds!"));
		// The post answers on a background thread; the wait ends on the first new native line.
		int posted = NativeSide.lines().size();
		NativeSide.waitUntil(() -> NativeSide.lines().size() > posted);
		show("22 access token", twitter.twitter_accessToken() + " / " + twitter.twitter_accessTokenSecret());
		// loginRestore takes a stored token and secret in place of a new login; its result and the
		// status it leaves are printed.
		show("20 restore", twitter.twitter_loginRestore("consumer-key", "consumer-secret", "1-token", "secret")
				+ " status " + twitter.twitter_loginStatus());
		show("20 logout", twitter.twitter_logout() + " status " + twitter.twitter_loginStatus());
	}
}
