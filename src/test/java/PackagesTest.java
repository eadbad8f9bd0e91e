/*
 * Checks the package, launch, popup and device id extensions against Robolectric's package
 * manager, display and toast shadows. Each test installs its own packages through install, which
 * sets version code, version name and application flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.madhat.diamond.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest
{
	private MainActivity activity;
	private ShadowPackageManager packages;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		packages = shadowOf(activity.getPackageManager());
	}

	/**
	 * The deprecated int versionCode is set here, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private void install(String name, int versionCode, String versionName, int flags)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Flags decide whether a package counts as a user app; with FLAG_SYSTEM it is reported
		// like a missing one.
		info.applicationInfo.flags = flags;
		packages.installPackage(info);
	}

	@Test
	public void userAppsAreKnownWithTheirVersions()
	{
		install("com.example.one", 3, "1.3", 0);
		install("com.example.two", 7, "2.0", 0);
		install("com.example.system", 5, "5.0", ApplicationInfo.FLAG_SYSTEM);
		AndroidPackageInfo info = new AndroidPackageInfo();

		assertTrue(info.AndroidPackageInfo_isPackageInstalled("com.example.one"));
		assertEquals(3, info.AndroidPackageInfo_getPackageBuildVersion("com.example.one"));
		assertEquals("1.3", info.AndroidPackageInfo_getPackageBuildVersionName("com.example.one"));
		assertTrue(info.AndroidPackageInfo_isPackageInstalled("com.example.two"));
		assertEquals(7, info.AndroidPackageInfo_getPackageBuildVersion("com.example.two"));
		assertEquals("2.0", info.AndroidPackageInfo_getPackageBuildVersionName("com.example.two"));

		// A system app, an unknown name and null all give false, 0 and an empty name, not an
		// exception.
		for (String unknown : new String[] {"com.example.system", "com.example.none", null})
		{
			assertFalse(info.AndroidPackageInfo_isPackageInstalled(unknown));
			assertEquals(0, info.AndroidPackageInfo_getPackageBuildVersion(unknown));
			assertEquals("", info.AndroidPackageInfo_getPackageBuildVersionName(unknown));
		}
	}

	@Test
	public void dpiComesFromTheDefaultDisplay()
	{
		// The values are set on the default display and must come back unchanged, with x and y
		// kept apart.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setXdpi(240f);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setYdpi(120f);
		AndroidPackageInfo info = new AndroidPackageInfo();
		assertEquals(240f, info.getXdpi(), 0f);
		assertEquals(120f, info.getYdpi(), 0f);
	}

	@Test
	public void launchesAnInstalledAppOnly()
	{
		install("com.example.game", 1, "1.0", 0);
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The MAIN/LAUNCHER filter is what gives the package a launch intent; without it the
		// launch would fail.
		packages.addIntentFilterForActivity(main, launcher);

		AndroidLaunchIntent launch = new AndroidLaunchIntent();
		assertTrue(launch.AndroidLaunchIntent_launch("com.example.game"));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		// A package with no launch intent returns false and starts nothing.
		assertFalse(launch.AndroidLaunchIntent_launch("com.example.none"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void popupShowsAShortToast()
	{
		// 0 is the success result; the toast shows the text as given, with the short duration.
		assertEquals(0, new PopupNotification().showPopupNotification("Level up!"));
		assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void deviceIdIsTheSameOnEveryCall()
	{
		String id = new OpenUDID().getOpenUDID();
		assertFalse(id.isEmpty());
		// A new OpenUDID instance must return the same id, so the id outlives a single instance.
		assertEquals(id, new OpenUDID().getOpenUDID());
	}
}
