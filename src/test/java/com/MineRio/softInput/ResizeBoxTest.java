/*
 * Tests the box that SetSoftInputMode(true) puts in the activity's own window,
 * activity.fullResizeText, together with activity.button. OK, done and back give the same messages
 * as the other boxes, and each enter adds one line break. With SetFullScreen(true), box and button
 * split the screen 80:20 and follow rotation.
 */
package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The visible box in the activity's own window, under SetSoftInputMode(true), and its rotation. */
public class ResizeBoxTest extends GameSide
{
	EditText_FullResize open(String text, int type)
	{
		KeyboardActivity.SetSoftInputMode(true);
		KeyboardActivity.Open(text, type, false, "", false);
		ShadowLog.clear();
		return activity.fullResizeText;
	}

	@Test
	public void okOrDoneSendsTheTextAndBackCancels()
	{
		EditText_FullResize box = open("hello", InputType.TYPE_CLASS_TEXT);
		// The box's root is the activity's decor view, so it sits in the activity window rather
		// than in a dialog.
		assertSame(activity.getWindow().getDecorView(), box.getRootView());
		type(box, "!");
		activity.button.performClick();
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(hello!)"), sent());
		// IsOpen is read only after the main looper idles.
		idle();
		assertFalse(KeyboardActivity.IsOpen());

		open("done", InputType.TYPE_CLASS_TEXT).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(done)"), sent());

		back(open("back", InputType.TYPE_CLASS_TEXT));
		assertEquals(List.of("OnKeyboardClosed()", "onTextCompleted(true)"), sent());
	}

	@Test
	public void oneEnterAddsOneLineBreak()
	{
		EditText_FullResize box = open("ab", InputType.TYPE_CLASS_TEXT);
		enter(box);
		assertEquals("ab\n", box.getText().toString());
		// An unspecified editor action without a key event adds a break, while one carrying the
		// enter key down adds none, so a single enter gives one break.
		box.onEditorAction(box, EditorInfo.IME_ACTION_UNSPECIFIED, null);
		assertEquals("ab\n\n", box.getText().toString());
		box.onEditorAction(box, EditorInfo.IME_ACTION_UNSPECIFIED, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("ab\n\n", box.getText().toString());
	}

	@Test
	public void boxAndButtonSplitTheScreenSideAndFollowRotation()
	{
		KeyboardActivity.SetFullScreen(true);
		EditText_FullResize box = open("a", InputType.TYPE_CLASS_TEXT);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		int small = Math.min(screen.widthPixels, screen.heightPixels);
		int large = Math.max(screen.widthPixels, screen.heightPixels);
		assertEquals((int) (0.8f * small), box.getMaxWidth());
		assertEquals((int) (0.2f * small), activity.button.getMaxWidth());
		int[] rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
		// In full screen the box is aligned to the parent's top and starts at alpha 0. Portrait
		// then sets its alpha to 1, and landscape redoes both widths on the long side and sets the
		// button's alpha to 0.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0f, alpha(box), 0f);

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(1f, alpha(box), 0f);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals((int) (0.8f * large), box.getMaxWidth());
		assertEquals((int) (0.2f * large), activity.button.getMaxWidth());
		assertEquals(0f, alpha(activity.button), 0f);
	}
}
