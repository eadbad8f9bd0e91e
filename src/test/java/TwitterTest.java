/*
 * Robolectric tests of TwitterExt, whose login, logout and post calls return int codes. Each test
 * starts MainActivity and then makes a fresh TwitterExt. Login results are read only after the
 * main looper is idled. Post results arrive asynchronously through lines and log messages that
 * NativeSide records, so those tests wait on NativeSide before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.madhat.diamond.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest
{
	private TwitterExt twitter;

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		twitter = new TwitterExt();
	}

	@Test
	public void logsInRestoresAndLogsOut() throws Exception
	{
		assertEquals(0, twitter.twitter_login("key", "secret"));
		// Status is read only after the main looper has run the work queued on it; a set key and
		// secret give 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, twitter.twitter_loginStatus());
		// An empty consumer key turns the status into 3 after the idle, replacing the earlier 1;
		// the return value goes unchecked.
		twitter.twitter_login("", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, twitter.twitter_loginStatus());

		// Restoring a saved token pair takes effect at once, with no idle, and the same two
		// strings read back.
		assertEquals(0, twitter.twitter_loginRestore("key", "secret", "12-token", "token-secret"));
		assertEquals(1, twitter.twitter_loginStatus());
		assertEquals("12-token", twitter.twitter_accessToken());
		assertEquals("token-secret", twitter.twitter_accessTokenSecret());
		assertEquals(0, twitter.twitter_logout());
		assertEquals(0, twitter.twitter_loginStatus());
	}

	@Test
	public void postsReachNativeWithTheirIds() throws Exception
	{
		twitter.twitter_login("key", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		// Posts return ids counting up from 0, and each reaches native as "onPosted <id>".
		assertEquals(0, twitter.twitter_post("Got 100 diamonds"));
		assertEquals(1, twitter.twitter_post("Level 5"));
		NativeSide.waitUntil(() -> NativeSide.lines().size() >= 2);
		// A sorted set is compared, so the two posts may finish in either order.
		assertEquals(Set.of("onPosted 0", "onPosted 1"), new TreeSet<String>(NativeSide.lines()));
	}

	@Test
	public void nothingIsPostedOrReadBeforeLogin() throws Exception
	{
		assertNull(twitter.twitter_accessToken());
		assertNull(twitter.twitter_accessTokenSecret());
		// A post before login still returns id 0 but never reaches native.
		assertEquals(0, twitter.twitter_post("Got 100 diamonds"));
		NativeSide.waitUntil(() -> failures() >= 3);
		assertEquals(3, failures());
		assertEquals(List.of(), NativeSide.lines());
	}

	/**
	 * Counts only Twitter-SDK messages that begin with the NullPointerException class name; other
	 * logged failures are not counted.
	 */
	private static long failures()
	{
		// Each failure is logged with its stack trace.
		return NativeSide.messages("Twitter-SDK").stream()
				.filter(msg -> msg.startsWith(NullPointerException.class.getName())).count();
	}
}
