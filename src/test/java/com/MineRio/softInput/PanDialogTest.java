/*
 * Covers the visible box that Open shows in a Dialog_FullPan when neither hidden input nor
 * SetSoftInputMode(true) is set. Entries end through the OK button, the done action, back or the
 * game's Done(), and the tests check what Unity receives in each case, including under
 * KeepKeyboardOn. They also check the box's placement and IME options per type and orientation,
 * the widths and alphas after rotation, and the touch reports. Polling getters on KeyboardFullPan
 * and KeyboardHidden_4 are checked, and the last test opens from another thread, as the game does.
 */
package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The visible box in its pan dialog: entry, done by the game, rotation, touches and polling. */
public class PanDialogTest extends GameSide
{
	static final int TEXT = InputType.TYPE_CLASS_TEXT;
	/**
	 * Text with the no-suggestions flag; in landscape this type moves the box to the top unless
	 * SetNeverEditTextOnTop(true) is set.
	 */
	static final int NO_SUGGESTIONS = TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

	static Dialog_FullPan open(String text, int type, boolean selectAll)
	{
		KeyboardActivity.Open(text, type, false, "", selectAll);
		return (Dialog_FullPan) ShadowDialog.getLatestDialog();
	}

	static Button ok(Dialog_FullPan dialog)
	{
		// The OK button is the dialog layout's child at index 1.
		return (Button) dialog.localRelativeLayout.getChildAt(1);
	}

	@Test
	public void okOrTheDoneKeySendsTheTextAndCloses()
	{
		Dialog_FullPan dialog = open("hello", TEXT, false);
		assertEquals("hello", dialog.editText.getText().toString());
		assertEquals("Ok", ok(dialog).getText().toString());
		ShadowLog.clear();
		// Clicking OK sends the close notice, then the full text, and dismisses the dialog.
		ok(dialog).performClick();
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(hello)"), sent());
		assertFalse(dialog.isShowing());

		dialog = open("again", TEXT, false);
		ShadowLog.clear();
		dialog.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(again)"), sent());
		assertFalse(KeyboardActivity.IsOpen());
	}

	@Test
	public void okLabelCapitalizeUppersTheFirstLetterAndLowersTheRest()
	{
		// capitalize makes the button label form: first letter upper and the rest lower, so
		// "hELLO" becomes "Hello", while the empty string stays empty.
		assertEquals("A", KeyboardActivity.capitalize("a"));
		assertEquals("", KeyboardActivity.capitalize(""));
		assertEquals("Hello", KeyboardActivity.capitalize("hELLO"));
	}

	@Test
	public void keptOnTheBoxEmptiesAndStays()
	{
		// With KeepKeyboardOn, OK sends only the text, with no close notice, then empties the box
		// and leaves the dialog showing.
		KeyboardActivity.KeepKeyboardOn(true);
		Dialog_FullPan dialog = open("hello", TEXT, false);
		ShadowLog.clear();
		ok(dialog).performClick();
		assertEquals(List.of("onFullTextComplete(hello)"), sent());
		assertEquals("", dialog.editText.getText().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void backCancelsAndCloses()
	{
		Dialog_FullPan dialog = open("hello", TEXT, false);
		ShadowLog.clear();
		back(dialog.editText);
		// Back cancels: onTextCompleted(true) follows the close notice, and no full text is sent.
		assertEquals(List.of("OnKeyboardClosed()", "onTextCompleted(true)"), sent());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void multiLineBoxKeepsACaretAndTakesOneBreakPerEnter()
	{
		// selectAll selects the whole "multi", 0 to 5, so the first typed letter replaces it. The
		// caret then moves past each letter and ends at 2,2 after "XY".
		Dialog_FullPan dialog = open("multi", TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, true);
		EditText_FullPan box = dialog.editText;
		assertEquals(0, box.getSelectionStart());
		assertEquals(5, box.getSelectionEnd());
		type(box, "X");
		type(box, "Y");
		assertEquals("XY", box.getText().toString());
		assertEquals(2, box.getSelectionStart());
		assertEquals(2, box.getSelectionEnd());
		// One enter, down and up, adds a single line break.
		enter(box);
		assertEquals("XY\n", box.getText().toString());
	}

	static int rule(Dialog_FullPan dialog)
	{
		int[] rules = ((RelativeLayout.LayoutParams) dialog.editText.getLayoutParams()).getRules();
		// Reads which parent edge the box is aligned to; any box not aligned to the top counts as
		// bottom.
		return rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
	}

	@Test
	public void placementAndImeOptionsFollowTypeOrientationAndOptions()
	{
		Dialog_FullPan dialog = open("a", TEXT, false);
		assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, rule(dialog));
		// In portrait, plain text gets done plus both the no-extract and no-fullscreen flags; the
		// multi-line no-suggestions type gets only no-extract.
		assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE,
				dialog.editText.getImeOptions());
		KeyboardActivity.CloseInCode();
		dialog = open("a", NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
		assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, rule(dialog));
		assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, dialog.editText.getImeOptions());
		KeyboardActivity.CloseInCode();

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// In landscape only the no-suggestions type goes to the top, and plain text stays at the
		// bottom. SetNeverEditTextOnTop(true) keeps even no-suggestions at the bottom.
		assertEquals(RelativeLayout.ALIGN_PARENT_TOP, rule(open("a", NO_SUGGESTIONS, false)));
		KeyboardActivity.CloseInCode();
		assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, rule(open("a", TEXT, false)));
		KeyboardActivity.CloseInCode();
		KeyboardActivity.SetNeverEditTextOnTop(true);
		assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, rule(open("a", NO_SUGGESTIONS, false)));
		KeyboardActivity.CloseInCode();
		KeyboardActivity.SetFullScreen(true);
		// With SetFullScreen(true), the options hold only IME_ACTION_DONE.
		assertEquals(EditorInfo.IME_ACTION_DONE, open("a", TEXT, false).editText.getImeOptions());
	}

	@Test
	public void rotationRedoesTheWidths()
	{
		KeyboardActivity.SetFullScreen(true);
		Dialog_FullPan dialog = open("a", TEXT, false);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		int small = Math.min(screen.widthPixels, screen.heightPixels);
		int large = Math.max(screen.widthPixels, screen.heightPixels);
		// In full screen the box and OK split the screen's short side 80:20; a 320 pixel short
		// side gives 256 and 64.
		assertEquals((int) (0.8f * small), dialog.editText.getMaxWidth());
		assertEquals((int) (0.2f * small), ok(dialog).getMaxWidth());

		RuntimeEnvironment.setQualifiers("+land");
		// After a turn to landscape, both widths follow the long side and the box's alpha is 0;
		// back in portrait, the OK button's alpha is 1.
		controller.configurationChange();
		assertEquals((int) (0.8f * large), dialog.editText.getMaxWidth());
		assertEquals((int) (0.2f * large), ok(dialog).getMaxWidth());
		assertEquals(0f, alpha(dialog.editText), 0f);

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals((int) (0.8f * small), dialog.editText.getMaxWidth());
		assertEquals(1f, alpha(ok(dialog)), 0f);
	}

	static MotionEvent touch(int action, int fingerId, float x, float y)
	{
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = fingerId;
		MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
		at.x = x;
		at.y = y;
		// Builds a one-pointer event with the given pointer id at x,y; the trailing zeros and ones
		// are meta state, buttons, x and y precision, device, edges, source and flags.
		return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] { finger },
				new MotionEvent.PointerCoords[] { at }, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesKeepEachFingersTapsAndPlace()
	{
		RelativeLayout layout = open("a", TEXT, false).localRelativeLayout;
		ShadowLog.clear();
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10, 20));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 10, 20));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 15, 20));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3, 15, 20));
		layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 15, 20));
		// Pointer 3 keeps its id in the second field, and the third field counts taps, so a new
		// down at the same spot gives 2. The fourth field is 0 on down, 2 on a move in place, 1 on
		// a real move and 3 on up.
		assertEquals(List.of("onTouch(0,3,1,0,10.0,20.0|)", "onTouch(0,3,1,2,10.0,20.0|)",
				"onTouch(0,3,1,1,15.0,20.0|)", "onTouch(0,3,1,3,15.0,20.0|)", "onTouch(0,3,2,0,15.0,20.0|)"), sent());
	}

	@Test
	public void doneByTheGameSendsTheOpenTextAndCloses()
	{
		// With nothing open, Done sends nothing.
		KeyboardActivity.Done();
		assertEquals(List.of(), sent());

		type(open("pan", TEXT, false).editText, "!");
		ShadowLog.clear();
		KeyboardActivity.Done();
		// The pan dialog's messages are checked after the main looper idles.
		idle();
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(pan!)"), sent());
		assertFalse(KeyboardActivity.IsOpen());

		// Done also ends the resize box. With KeepKeyboardOn, Done on the hidden field sends the
		// text, empties mainTextNEW and keeps the keyboard open; only its first message is pinned.
		KeyboardActivity.SetSoftInputMode(true);
		KeyboardActivity.Open("box", TEXT, false, "", false);
		ShadowLog.clear();
		KeyboardActivity.Done();
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(box)"), sent());
		assertFalse(KeyboardActivity.IsOpen());

		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.KeepKeyboardOn(true);
		KeyboardActivity.Open("hid", TEXT, false, "", false);
		ShadowLog.clear();
		KeyboardActivity.Done();
		assertEquals(List.of("onFullTextComplete(hid)"), sent().subList(0, 1));
		assertEquals("", activity.mainTextNEW.getText().toString());
		assertTrue(KeyboardActivity.IsOpen());
	}

	@Test
	public void pollingFollowsTheTextAndHowTheEntryEnded()
	{
		Dialog_FullPan dialog = open("hello", TEXT, false);
		type(dialog.editText, "X");
		// getText follows typing in the open box. isDone turns true after OK or the done action,
		// and isCanceled turns true after Close.
		assertEquals("helloX", KeyboardFullPan.getText());
		assertTrue(KeyboardFullPan.isVisible());
		assertFalse(KeyboardFullPan.isDone());
		ok(dialog).performClick();
		assertTrue(KeyboardFullPan.isDone());
		assertFalse(KeyboardFullPan.isCanceled());
		open("hello", TEXT, false).editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(KeyboardFullPan.isDone());
		assertFalse(KeyboardFullPan.isCanceled());
		open("hello", TEXT, false);
		KeyboardActivity.Close();
		assertTrue(KeyboardFullPan.isCanceled());

		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.Open("abc", TEXT, false, "", false);
		type(((DialogHidden) ShadowDialog.getLatestDialog()).mainText, "Q");
		// The same getters on KeyboardHidden_4 follow the version 4 hidden dialog, where the
		// game's Done() counts as done.
		assertEquals("abcQ", KeyboardHidden_4.getText());
		KeyboardActivity.Done();
		assertTrue(KeyboardHidden_4.isDone());
		assertFalse(KeyboardHidden_4.isCanceled());
		KeyboardActivity.Open("abc", TEXT, false, "", false);
		((DialogHidden) ShadowDialog.getLatestDialog()).mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(KeyboardHidden_4.isCanceled());
		KeyboardActivity.Open("abc", TEXT, false, "", false);
		KeyboardActivity.Close();
		assertTrue(KeyboardHidden_4.isCanceled());
	}

	@Test
	public void theGamesThreadWaitsForTheQueuedOpenAndReopensAfterAClose() throws Exception
	{
		// Each open runs on another thread; before the looper idles, none of the three classes
		// reports done or canceled.
		fromGameThread(() -> KeyboardFullPan.open("q", TEXT, false, ""));
		fromGameThread(() -> KeyboardHidden_4.open("q", TEXT, false, ""));
		fromGameThread(() -> KebyaordFullPan.open("q", TEXT, false, ""));
		assertFalse(KeyboardFullPan.isDone() || KeyboardFullPan.isCanceled());
		assertFalse(KeyboardHidden_4.isDone() || KeyboardHidden_4.isCanceled());
		assertFalse(KebyaordFullPan.isDone() || KebyaordFullPan.isCanceled());
		idle();
		KebyaordFullPan.close();
		KeyboardActivity.Close();
		for (int version : new int[] {0, 4})
		{
			KeyboardActivity.Init(activity, 0, version);
			KeyboardActivity.SetHideInput(version == 4);
			KeyboardActivity.Open("one", TEXT, false, "", false);
			// For both versions, a Close followed at once by an Open from the game's thread still
			// leaves a dialog showing once the looper idles.
			fromGameThread(() -> { KeyboardActivity.Close(); KeyboardActivity.Open("two", TEXT, false, "", false); });
			idle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
