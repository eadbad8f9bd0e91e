import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.UnsupportedEncodingException;

/****************************************************************************
 * Platform specific implementation of the IME s3e extension. This provides
 * Java callbacks for use from the native, managing the buffer for editing
 * and providing JNI functions to integrate with the native layer.
 ***************************************************************************/

/* We cannot wholly rely on the Android software keyboard to support all the
 * features we might want for it, so when the user wishes to provide an
 * editing feature to the user, we insert a dummy text view into the view
 * hierarchy, and request that it get focus.
 *
 * Key events received while editing are passed on to the dummy text view
 * and to the native layer.
 *
 * Whenever the text of the view changes during an editing session, the
 * native hook is called so it can fetch the updated buffer.
 */
public class s3eIME implements View.OnKeyListener
{
	private s3eDummyView m_View;
	private boolean m_Editing;
	private boolean m_Pausing;

	private class s3eDummyView extends EditText
	{
		private Canvas dummy;
		public s3eDummyView()
		{
			super(LoaderActivity.m_Activity);
			dummy = new Canvas();

			LoaderAPI.trace("Created s3eDummyView");
			setFocusable(true);
			setWillNotDraw(true);

			// Raw input type picks the keyboard kind without replacing the view's key listener or
			// transformation.
			setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

			// Stops the soft keyboard from going to full-screen extract mode, where it would cover
			// the app.
			setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

		}

		@Override
		protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
		{
			/* When text has been changed after a user edit, if we're still
			 * editing in native land, notify a change in the buffer so it can update */
			if (m_Editing)
				bufferChanged();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			LoaderAPI.trace("calling onDraw with dummy");
			// Draws into an unattached Canvas, so nothing from this view reaches the screen.
			super.onDraw(dummy);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			/* This ensures the text view will have no size
			 * so we will never see it in the layout. */
			setMeasuredDimension(0, 0);
		}
	}

	/** Internal enum used by getInt/setInt */
	public final static int
		CURSOR_POS = 0,
			BUFFER_LEN = 1,
			SELECTION_END = 2;

	/**
	 * This should be called once LoaderActivity.m_Activity exists
	 */
	public s3eIME()
	{
		m_View = new s3eDummyView();

		LoaderAPI.trace("Added view to view hierarchy");
		// The view fills its parent by layout params, but onMeasure forces it to 0x0.
		LoaderActivity.m_Activity.addContentView(m_View, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Called by the native layer to implement getInt for the extension.
	 */
	public int s3eIMEGetInt(int property)
	{
		switch(property)
		{
			case CURSOR_POS:
				return m_View.getSelectionStart();

			case BUFFER_LEN:
				try {
					// Length in UTF-8 bytes, while the cursor values are UTF-16 char indices. For
					// example, "aé" gives a BUFFER_LEN of 3 but an end cursor of 2.
					return s3eIMEGetBuffer().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					return -1;
				}

			case SELECTION_END:
				return m_View.getSelectionEnd();
		}
		return -1;
	}

	/* Return values of s3eIMESetInt, mapping directly onto s3eImeResult in the native since
	 * we have no internal state in Java. */
	private final static int
			CURSOR_POS_INVALID = 1,
			OK = 0,
			CURSOR_POS_IDX_TOO_BIG = 2,
			SELECTION_END_IDX_TOO_BIG = 4,
			NOT_SUPPORTED = 3;
	/**
	 * Called by native to implement setInt
	 */
	public int s3eIMESetInt(int property, int val)
	{
		// Checked before the property, so a negative value returns CURSOR_POS_INVALID even for an
		// unsupported property.
		if (val < 0)
			return CURSOR_POS_INVALID;

		switch(property)
		{
			case CURSOR_POS:
				int bufferLen = s3eIMEGetBuffer().length();
				LoaderAPI.trace("Setting cursor position to " + val
										+ " (buffer len " + bufferLen + ")");
				// The bound is inclusive: val equal to the length puts the cursor after the last
				// char.
				if (val > bufferLen)
					return CURSOR_POS_IDX_TOO_BIG;
				// Drops any in-progress IME composition before the selection moves.
				m_View.clearComposingText();
				m_View.setSelection(val);
				break;

			case SELECTION_END:
				if (val > s3eIMEGetBuffer().length())
					return SELECTION_END_IDX_TOO_BIG;

				m_View.clearComposingText();
				// Keeps the selection start where it is, so set CURSOR_POS first.
				m_View.extendSelection(val);
				break;

			default:
				return NOT_SUPPORTED;
		}
		return OK;
	}

	/**
	 * Called by native layer to get the buffer
	 */
	public String s3eIMEGetBuffer()
	{
		return m_View.getText().toString();
	}

	/**
	 * Called by native layer to set the buffer
	 */
	public boolean s3eIMESetBuffer(String text)
	{
		// setText fires onTextChanged, which notifies native while editing. The cursor then moves
		// to the end.
		m_View.setText(text);
		m_View.setSelection(text.length());
		return true;
	}

	/**
	 * OnKeyListener interface method. This is invoked when the dummy
	 * text view has focus and receives a key event. In this case,
	 * we pass through the events directly to the text view so that
	 * it can handle the keyboard logic internally (with the exception
	 * of following through to the native IME handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch (event.getAction())
		{
            case KeyEvent.ACTION_DOWN:
            	m_View.onKeyDown(keyCode, event);
                if (m_Editing)
                	onKeyEventNative(keyCode, 1);
                break;

            case KeyEvent.ACTION_UP:
            	m_View.onKeyUp(keyCode, event);
                if (m_Editing)
	            	onKeyEventNative(keyCode, 0);
                break;
		}

		// Always consumes the key, so while this listener is pushed no other listener sees it.
		return true;
	}

	/**
	 * Called via native to start an editing session. We hook in the dummy
	 * text view and make the keyboard pop up.
	 */
	public int s3eIMEStartSession()
	{
		LoaderAPI.trace("Starting IME Session");
		// A second start returns 1 without pushing another listener, so pushes and pops stay
		// paired with m_Editing.
		if (m_Editing)
			return 1;

		LoaderAPI.pushKeyListener(this);

		LoaderAPI.trace("Setting up view");
		// Set before focus so text changes coming from the keyboard already reach native.
		m_Editing = true;
		m_View.requestFocus();
		InputMethodManager imm = (InputMethodManager)
			LoaderActivity.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which s3eIMEEndSession
		// does.
		imm.showSoftInput(m_View, InputMethodManager.SHOW_FORCED);

		return 0;
	}

	/**
	 * Called by native to end the session. This removes the key
	 * listener and hides the soft keyboard.
	 */
	public int s3eIMEEndSession()
	{
		// Ending when no session is active does nothing and still returns 0.
		if (m_Editing)
		{
			m_Editing = false;
			LoaderAPI.popKeyListener();

			/* Turn off the keypad */
			LoaderAPI.trace("Ending IME Session");
			InputMethodManager imm = (InputMethodManager)
				LoaderActivity.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_View.getWindowToken(), 0);
		}
		return 0;
	}

	/* Native methods. Key events are forwarded through onKeyEventNative,
	 * buffer changes through bufferChanged. */
	public native boolean onKeyEventNative(int keycode, int press);
	public native void bufferChanged();
}
