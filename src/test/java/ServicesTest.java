/*
 * Checks the market version, push id and GoogleAnalitics extensions, with MarketSession's static
 * catalogue and unreachable flag serving as the market. Market lookups answer on a background
 * thread, so those tests poll with NativeSide.waitUntil.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.madhat.diamond.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown()
	{
		// The catalogue and the flag are static, so they are reset after each test.
		MarketSession.catalogue.clear();
		MarketSession.unreachable = false;
	}

	@Test
	public void marketVersionOfTheAppReachesNative() throws Exception
	{
		// The app's package is read from the private PACKAGE field, so the catalogue matches
		// whatever that field holds.
		String app = ReflectionHelpers.getStaticField(AndroidMarketInfo.class, "PACKAGE");
		MarketSession.catalogue.add(new Market.App("1", app, 42));
		MarketSession.catalogue.add(new Market.App("2", app + ".hd", 50));
		assertEquals(0, new AndroidMarketInfo().AndroidMarketInfo_startGettingCurrentAppMarketVersion());
		// Waits until the ".hd" entry has been logged as entry 2, so the whole answer is read
		// before asserting that only the exact package's version, 42, reached native.
		NativeSide.waitUntil(() -> NativeSide.messages("AndroidMarketInfo").contains("\t" + app + ".hd 2"));
		assertEquals(List.of("onReady 42"), NativeSide.lines());
	}

	@Test
	public void unreachableMarketGivesMinusOne() throws Exception
	{
		// An unreachable market must still answer native, with -1.
		MarketSession.unreachable = true;
		new AndroidMarketInfo().AndroidMarketInfo_startGettingCurrentAppMarketVersion();
		NativeSide.waitUntil(() -> !NativeSide.lines().isEmpty());
		assertEquals(List.of("onReady -1"), NativeSide.lines());
	}

	@Test
	public void pushIdIsGivenOnEnableAndKept()
	{
		PushNotification push = new PushNotification();
		assertNull(push.copyAPID());
		push.enablePushNotifications(true);
		String id = push.copyAPID();
		assertNotNull(id);
		// Disabling and enabling again must keep the same id.
		push.enablePushNotifications(false);
		push.enablePushNotifications(true);
		assertEquals(id, push.copyAPID());
	}

	@Test
	public void analyticsHitsAreSentWhenTheSessionStops()
	{
		GoogleAnalitics analytics = new GoogleAnalitics();
		analytics.googleAnalitics_start("UA-1", 0);
		analytics.googleAnalitics_logEvent("level", "up", "boss", 3);
		analytics.googleAnalitics_logPageView("/shop");
		analytics.googleAnalitics_setCustomVar(1, "tier", "gold", 2);
		// Nothing is sent before stop; the hits are held until then.
		assertEquals(List.of(), NativeSide.messages("GoogleAnalyticsTracker"));
		analytics.googleAnalitics_stop();
		// A new session after stop works, and a user id of 77 is added to its hits, while 0 adds
		// none.
		analytics.googleAnalitics_start("UA-1", 77);
		analytics.googleAnalitics_logPageView("/map");
		analytics.googleAnalitics_stop();

		assertEquals(List.of("sent event level/up/boss/3 in UA-1", "sent page /shop in UA-1",
				"sent var 1 tier=gold scope 2 in UA-1", "sent page /map in UA-1 user 77"),
				NativeSide.messages("GoogleAnalyticsTracker"));
	}
}
