/*
 * Checks the s3eIME and SoftKeyboard extensions against the activity and the shadow input method
 * manager. Keys are sent as down and up events through the activity, and what reaches the native
 * side is read with NativeSide.lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.madhat.diamond.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest
{
	private MainActivity activity;
	private ShadowInputMethodManager keyboard;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	private void press(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Returns the first direct child that is an EditText, or null if there is none.
	 */
	private EditText editorIn(ViewGroup content)
	{
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof EditText)
				return (EditText) content.getChildAt(i);
		return null;
	}

	@Test
	public void sessionSendsKeysAndBufferToNative()
	{
		s3eIME ime = new s3eIME();
		// An editor is already in the content view before any session starts.
		assertTrue(editorIn((ViewGroup) activity.findViewById(android.R.id.content)) != null);
		assertEquals(0, ime.s3eIMEStartSession());
		assertTrue(keyboard.isSoftInputVisible());
		// Starting again while a session is open returns 1.
		assertEquals(1, ime.s3eIMEStartSession());

		press(KeyEvent.KEYCODE_A);
		assertEquals("a", ime.s3eIMEGetBuffer());
		// One press gives the buffer change first, then key down (1) and key up (0) for KEYCODE_A,
		// which is 29.
		assertEquals(List.of("bufferChanged a", "onKeyEventNative 29 1", "onKeyEventNative 29 0"), NativeSide.lines());

		assertEquals(0, ime.s3eIMEEndSession());
		assertFalse(keyboard.isSoftInputVisible());
		// After the session ends, keys no longer reach native, so the count stays at 3.
		press(KeyEvent.KEYCODE_B);
		assertEquals(3, NativeSide.lines().size());
	}

	@Test
	public void bufferCursorAndSelectionWithTheirErrorCodes()
	{
		s3eIME ime = new s3eIME();
		assertTrue(ime.s3eIMESetBuffer("aé"));
		assertEquals("aé", ime.s3eIMEGetBuffer());
		// BUFFER_LEN is 3 for two characters, which matches a count in UTF-8 bytes, while the
		// cursor, placed at the end by the set, is 2, counted in characters.
		assertEquals(3, ime.s3eIMEGetInt(s3eIME.BUFFER_LEN));
		assertEquals(2, ime.s3eIMEGetInt(s3eIME.CURSOR_POS));

		assertEquals(0, ime.s3eIMESetInt(s3eIME.CURSOR_POS, 1));
		assertEquals(0, ime.s3eIMESetInt(s3eIME.SELECTION_END, 2));
		assertEquals(1, ime.s3eIMEGetInt(s3eIME.CURSOR_POS));
		assertEquals(2, ime.s3eIMEGetInt(s3eIME.SELECTION_END));

		// Error codes: 1 for a negative cursor, 2 for a cursor past the two characters, 4 for a
		// selection end past them, and 3 for setting an unknown property; getting an unknown one
		// gives -1.
		assertEquals(1, ime.s3eIMESetInt(s3eIME.CURSOR_POS, -1));
		assertEquals(2, ime.s3eIMESetInt(s3eIME.CURSOR_POS, 3));
		assertEquals(4, ime.s3eIMESetInt(s3eIME.SELECTION_END, 3));
		assertEquals(3, ime.s3eIMESetInt(7, 0));
		assertEquals(-1, ime.s3eIMEGetInt(7));
		// Setting the buffer, cursor and selection sends nothing to native.
		assertEquals(List.of(), NativeSide.lines());
	}

	@Test
	public void softKeyboardShowsAndHidesForTheMainView()
	{
		SoftKeyboard softKeyboard = new SoftKeyboard();
		assertEquals(0, softKeyboard.showSoftKeyboard());
		assertTrue(keyboard.isSoftInputVisible());
		// Showing the keyboard also gives the engine's main view the focus.
		assertTrue(activity.m_View.hasFocus());
		assertEquals(0, softKeyboard.hideSoftKeyboard());
		assertFalse(keyboard.isSoftInputVisible());
	}

	@Test
	public void oneBoardShowsTheKeyboardOnADummyViewFirst() throws Exception
	{
		// On this board the keyboard is first shown for a dummy editor, which is later detached
		// and set GONE, with focus returning to the main view.
		ShadowBuild.setBoard("GT-N7000");
		SoftKeyboard softKeyboard = new SoftKeyboard();
		ViewGroup content = activity.findViewById(android.R.id.content);
		softKeyboard.showSoftKeyboard();
		EditText dummy = editorIn(content);
		assertTrue(dummy.hasFocus());

		// Runs the main looper every 20 ms, for up to 2 s, until the dummy is detached, since its
		// removal happens in main-looper work that comes later.
		for (int i = 0; i < 100 && dummy.getParent() != null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(dummy.getParent());
		assertEquals(View.GONE, dummy.getVisibility());
		assertTrue(activity.m_View.hasFocus());
		assertTrue(keyboard.isSoftInputVisible());
	}
}
