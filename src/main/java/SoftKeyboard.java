/*
 * Shows and hides the on-screen keyboard for the activity's main view. On one device board, the
 * first show goes through a hidden, zero-size EditText: the keyboard is shown on it and hidden 300
 * ms later, then the view is removed and the real show is retried. The _shown flag keeps a forced
 * toggle from being sent while the keyboard is believed to be up.
 */
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.Timer;
import java.util.TimerTask;

class SoftKeyboard
{

	/**
	 * A focusable text field that measures to 0x0 and draws onto a private Canvas, so it never
	 * appears on screen.
	 */
	private class DummyView extends EditText
	{

		private Canvas dummy = new Canvas();

		public DummyView()
		{
			super(LoaderActivity.m_Activity);
			setFocusable(true);
			setWillNotDraw(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(dummy);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(0, 0);
		}

	}

	boolean _needToShowFakeKeyboardFirst;
	boolean _shown;

	public SoftKeyboard()
	{
		_needToShowFakeKeyboardFirst = Build.BOARD.equals("GT-N7000");
		Log.d("SoftKeyboard", "Need to show dummy keyboard first: " + Boolean.toString(_needToShowFakeKeyboardFirst));
	}

	public int showSoftKeyboard()
	{
		LoaderActivity.m_Activity.m_View.requestFocus();
		final InputMethodManager imm = (InputMethodManager) LoaderActivity.m_Activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (_needToShowFakeKeyboardFirst)
		{
			// Show and hide the keyboard on a hidden dummy view once, then show it for the real view
			final DummyView dummy = new DummyView();
			LoaderActivity.m_Activity.addContentView(dummy, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dummy.requestFocus();
			Log.d("SoftKeyboard", "Showing dummy keyboard");
			imm.showSoftInput(dummy, 0);
			// Cleared before the timer so that the retry at the end takes the normal path.
			_needToShowFakeKeyboardFirst = false;
			// The timer runs on its own thread, so the view removal and the retry are posted to
			// the UI thread.
			new Timer().schedule(new TimerTask()
			{
				public void run()
				{
					imm.hideSoftInputFromWindow(dummy.getWindowToken(), 0);
					imm.restartInput(dummy);
					LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
						
						public void run()
						{
							((ViewGroup) dummy.getParent()).removeView(dummy);
							dummy.setVisibility(View.GONE);
							Log.d("SoftKeyboard", "Hiding dummy keyboard");
							showSoftKeyboard();
						}
					});
				}
			}, 300);
			return 0;
		}
		boolean shown = imm.showSoftInput(LoaderActivity.m_Activity.m_View, 0);
		Log.d("SoftKeyboard", "Keyboard shown: " + Boolean.toString(shown));
		// Forcing a toggle while the keyboard is already up would hide it, so the toggle is used
		// only when showSoftInput fails and no earlier show is recorded.
		if (!shown && !_shown)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			Log.d("SoftKeyboard", "Toggling keyboard");
		}
		_shown = true;
		return 0;
	}

	public int hideSoftKeyboard()
	{
		
		final InputMethodManager imm = (InputMethodManager) LoaderActivity.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.d("SoftKeyboard", "Keyboard hidden: " + Boolean.toString(imm.hideSoftInputFromWindow(LoaderActivity.m_Activity.m_View.getWindowToken(), 0)));
		_shown = false;
		
		return 0;
	}

}
