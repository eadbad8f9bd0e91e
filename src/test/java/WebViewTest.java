import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.madhat.diamond.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	private MainActivity activity;
	private s3eWebView web;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = new s3eWebView();
	}

	/**
	 * Gives every WebView now attached, depth-first from the decor view, so list order is the
	 * order the views sit among their parents' children; an empty list means none is attached.
	 */
	private List<WebView> webViews()
	{
		List<WebView> found = new ArrayList<WebView>();
		collect(activity.getWindow().getDecorView(), found);
		return found;
	}

	/**
	 * A WebView is taken without looking inside it, a ViewGroup has each child visited in index
	 * order, and any other view ends the branch.
	 */
	private static void collect(View view, List<WebView> found)
	{
		if (view instanceof WebView)
			found.add((WebView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), found);
	}

	@Test
	public void createsNavigatesAndShows()
	{
		// Handles start at 1 and grow by one per create: 2 and 3 follow below.
		assertEquals(1, web.s3eWebViewCreate());
		assertEquals(0, web.s3eWebViewNavigate(1, "rom://index.html"));
		// x=10 and y=20 become the left and top margins of RelativeLayout params, and 100 by 50
		// the width and height.
		assertEquals(0, web.s3eWebViewShow(1, 10, 20, 100, 50));
		WebView placed = webViews().get(0);
		assertEquals("file:///android_asset/index.html", shadowOf(placed).getLastLoadedUrl());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) placed.getLayoutParams();
		assertEquals(List.of(10, 20, 100, 50), List.of(params.leftMargin, params.topMargin, params.width, params.height));
		assertTrue(placed.getParent() instanceof RelativeLayout);
		assertTrue(web.s3eWebViewIsVisible(1));

		assertEquals(2, web.s3eWebViewCreate());
		web.s3eWebViewNavigate(2, "ram://page.html");
		// A zero width and height make the view fill its parent, with both sizes MATCH_PARENT.
		assertEquals(0, web.s3eWebViewShow(2, 0, 0, 0, 0));
		WebView full = webViews().get(1);
		assertEquals("file:///data/data/" + activity.getPackageName() + "/files/page.html", shadowOf(full).getLastLoadedUrl());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);

		assertEquals(3, web.s3eWebViewCreate());
		// A URL with a fragment is loaded first without it, and the full URL with #top is loaded
		// within 400 ms of looper time.
		web.s3eWebViewNavigate(3, "http://example.com/a#top");
		web.s3eWebViewShow(3, 0, 0, 0, 0);
		WebView anchored = webViews().get(2);
		assertEquals("http://example.com/a", shadowOf(anchored).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("http://example.com/a#top", shadowOf(anchored).getLastLoadedUrl());

		// Showing handle 1 again while it is already shown is refused with 1.
		assertEquals(1, web.s3eWebViewShow(1, 10, 20, 100, 50));
	}

	@Test
	public void hidesClearsAndReleasesAndRefusesUnknownHandles()
	{
		int handle = web.s3eWebViewCreate();
		web.s3eWebViewShow(handle, 0, 0, 0, 0);
		WebView view = webViews().get(0);
		assertEquals(0, web.s3eWebViewHide(handle));
		assertFalse(web.s3eWebViewIsVisible(handle));
		assertEquals(0, web.s3eWebViewClearCache(handle));
		assertTrue(shadowOf(view).wasClearCacheCalled());
		assertEquals(0, web.s3eWebViewRelease(handle));

		// A released handle and one never created are treated alike: every call returns 1 and
		// IsVisible gives false.
		for (int unknown : new int[] {handle, 99})
		{
			assertEquals(1, web.s3eWebViewNavigate(unknown, "rom://index.html"));
			assertEquals(1, web.s3eWebViewShow(unknown, 0, 0, 0, 0));
			assertEquals(1, web.s3eWebViewHide(unknown));
			assertEquals(1, web.s3eWebViewClearCache(unknown));
			assertEquals(1, web.s3eWebViewRelease(unknown));
			assertFalse(web.s3eWebViewIsVisible(unknown));
		}
	}

	@Test
	public void modalViewIsClosedByBack() throws Exception
	{
		// The array lets the lambda store the call's result from the other thread.
		final int[] result = {-1};
		// The modal call blocks until its view closes, so it runs off the main thread, whose
		// looper the test must keep idling.
		Thread engine = new Thread(() -> result[0] = web.s3eWebViewCreateModal("rom://modal.html"));
		engine.start();
		// The engine thread sleeps in its wait loop once the view is up and Back is listened for.
		while (engine.isAlive() && engine.getState() != Thread.State.TIMED_WAITING)
			shadowOf(Looper.getMainLooper()).idle();
		// Once the engine thread sleeps, the modal view is the first WebView and is on screen.
		assertTrue(webViews().get(0).isShown());
		// A second modal call while one is open is refused at once with 2 instead of blocking.
		assertEquals(2, web.s3eWebViewCreateModal("rom://other.html"));

		// Back closes the modal view: the blocked call ends with 0, no WebView is left and the
		// activity is not finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The join gives up after 5 s; a call that never returned leaves result[0] at -1, and the
		// next assertion fails.
		engine.join(5000);
		assertEquals(0, result[0]);
		assertEquals(List.of(), webViews());
		assertFalse(activity.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void pageEventsReachNativeAndLinksAreKeptFromTheView()
	{
		int handle = web.s3eWebViewCreate();
		web.s3eWebViewShow(handle, 0, 0, 0, 0);
		WebView view = webViews().get(0);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// Page events reach native as lines carrying the handle, 1 here, and the URL.
		client.onPageFinished(view, "http://example.com/");
		client.onReceivedError(view, -2, "no host", "http://bad.example/");
		// An http link is kept from the view (true) and opened outside through an ACTION_VIEW
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/link"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/link", browser.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(view, "app://menu"));
		assertTrue(client.shouldOverrideUrlLoading(view, "s3e://close"));
		assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Every link check is reported as s3eWebViewLoading, whichever way it was decided, in call
		// order after the loaded and failed lines.
		assertEquals(List.of("s3eWebViewLoaded 1 http://example.com/", "s3eWebViewFailed 1 http://bad.example/",
				"s3eWebViewLoading 1 http://example.com/link", "s3eWebViewLoading 1 app://menu",
				"s3eWebViewLoading 1 s3e://close", "s3eWebViewLoading 1 https://example.com/"), NativeSide.lines());

		// After release the client stays on the view but reports nothing and lets every link load.
		web.s3eWebViewRelease(handle);
		client.onPageFinished(view, "http://example.com/");
		assertFalse(client.shouldOverrideUrlLoading(view, "app://menu"));
		assertEquals(6, NativeSide.lines().size());
	}
}
