/*
 * Checks that MainActivity starts on the engine and that activity results reach only the listeners
 * still registered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.madhat.diamond.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsOnTheEngineAndHandsResultsToListeners()
	{
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The engine's static m_Activity must point at this activity, and its view must exist
		// after setup.
		assertSame(activity, LoaderActivity.m_Activity);
		assertNotNull(activity.m_View);

		final List<Integer> kept = new ArrayList<Integer>();
		final List<Integer> removed = new ArrayList<Integer>();
		activity.addActivityResultListener((requestCode, resultCode, data) -> kept.add(requestCode));
		MainActivity.ActivityResultListener gone = (requestCode, resultCode, data) -> removed.add(requestCode);
		activity.addActivityResultListener(gone);
		// gone is removed before any result arrives, so the result for request 7 must reach only
		// the kept listener.
		activity.removeActivityResultListener(gone);

		activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
		// receiveResult passes through onActivityResult, the path the listeners are fed from.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent());
		assertEquals(List.of(7), kept);
		assertEquals(List.of(), removed);
	}
}
