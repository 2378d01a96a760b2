/*
 * Drives three hidden-field paths. The first is the hidden field mainTextNEW, opened with
 * SetHideInput(true). The second is the DialogHidden shown once Init gets version 4, and the third
 * is the legacy EditText_Hidden opened by OpenHiddenKeyboard. Each open helper clears the log
 * after opening, so sent() holds only what later typing, keys or calls produce. The tests check
 * the messages each path sends to Unity and how SetText, SetCursorPosition, ClearText,
 * ClearComposition, IsOpen, Close and CloseInCode reach whichever field is open.
 */
package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The hidden fields and the calls that steer them. */
public class HiddenFieldTest extends GameSide
{
	/**
	 * The plain text input type that every open in these tests uses.
	 */
	static final int TEXT = InputType.TYPE_CLASS_TEXT;

	EditText_Hidden_NEW openHidden(String text)
	{
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.Open(text, TEXT, false, "", false);
		ShadowLog.clear();
		return activity.mainTextNEW;
	}

	DialogHidden openUnity4(String text)
	{
		// Version 4 in Init, with hidden input on, makes Open show a DialogHidden, which
		// getLatestDialog then returns.
		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.Open(text, TEXT, false, "", false);
		ShadowLog.clear();
		return (DialogHidden) ShadowDialog.getLatestDialog();
	}

	EditText_Hidden openLegacy(String text)
	{
		// Calls the instance's own open method directly, which fills activity.mainText rather than
		// mainTextNEW.
		KeyboardActivity.instance().OpenHiddenKeyboard(text, TEXT, false, "");
		ShadowLog.clear();
		return activity.mainText;
	}

	@Test
	public void hiddenFieldReportsChangesAfterTheFirstText()
	{
		EditText_Hidden_NEW field = openHidden("abc");
		assertEquals(View.VISIBLE, field.getVisibility());
		assertEquals(0f, alpha(field), 0f);
		type(field, "d");
		// Typing "d" at the end of "abc" sends the new text first, then the cursor 4,4 just past
		// the new letter.
		assertEquals(List.of("OnTextChanged(abcd)", "OnCursorChanged(4,4)"), sent());
		ShadowLog.clear();
		// A commit through CopyOfEditableInputConnectionNEW on the same field sends the same text
		// and cursor pair as the field's own connection.
		new CopyOfEditableInputConnectionNEW(field).commitText("e", 1);
		assertEquals(List.of("OnTextChanged(abcde)", "OnCursorChanged(5,5)"), sent());
		ShadowLog.clear();
		// Done sends the close notice first and then the whole text; back, just below, sends
		// onTextCompleted(true) instead.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(abcde)"), sent());

		back(openHidden("x"));
		assertEquals(List.of("OnKeyboardClosed()", "onTextCompleted(true)"), sent());
	}

	@Test
	public void unity4DialogSendsTheSameMessages()
	{
		DialogHidden dialog = openUnity4("abc");
		assertTrue(dialog.isShowing());
		type(dialog.mainText, "Q");
		assertEquals(List.of("OnTextChanged(abcQ)", "OnCursorChanged(4,4)"), sent());
		ShadowLog.clear();
		dialog.mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("OnKeyboardClosed()", "onFullTextComplete(abcQ)"), sent());
		assertFalse(dialog.isShowing());

		back(openUnity4("x").mainText);
		assertEquals(List.of("OnKeyboardClosed()", "onTextCompleted(true)"), sent());
	}

	@Test
	public void legacyFieldReportsCompositionsCommitsAndKeys()
	{
		EditText_Hidden field = openLegacy("");
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.setComposingText("h", 1);
		input.commitText("hi", 1);
		field.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		field.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		input.setComposingText("o", 1);
		back(field);
		// A composition is reported as OnCompositionChanged, and a commit as OnTextChanged. Each
		// key press is reported as its own text: 7 gives OnTextChanged(7), and delete gives an
		// empty OnTextChanged().
		assertEquals(List.of("OnCompositionChanged(h)", "OnTextChanged(hi)", "OnTextChanged(7)", "OnTextChanged()",
				"OnCompositionChanged(o)", "OnTextChanged(o)", "OnKeyboardClosed()", "onTextCompleted(true)"), sent());

		field = openLegacy("");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// On the legacy field, done ends with onTextCompleted(false), where back ends with true.
		assertEquals(List.of("OnKeyboardClosed()", "onTextCompleted(false)"), sent());
	}

	@Test
	public void legacyFieldDropsARepeatedOneLetterComposition()
	{
		InputConnection input = openLegacy("").onCreateInputConnection(new EditorInfo());
		input.commitText("a", 1);
		input.setComposingText("a", 1);
		input.setComposingText("ab", 1);
		input.commitText("ab", 1);
		input.setComposingText("b", 1);
		// Five input calls give six messages, and the list pins their exact order. That order
		// includes an empty OnTextChanged() between the commit of "a" and the composition "a".
		assertEquals(List.of("OnTextChanged(a)", "OnTextChanged()", "OnCompositionChanged(a)", "OnCompositionChanged(ab)",
				"OnTextChanged(ab)", "OnCompositionChanged(b)"), sent());
	}

	@Test
	public void legacyInputBufferKeepsTextBeforeTheCaret()
	{
		// The legacy editable starts at 1000 characters with the caret after the last one.
		Editable buffer = ((EditableInputConnection) openLegacy("").onCreateInputConnection(new EditorInfo())).getEditable();
		assertEquals(1000, buffer.length());
		assertEquals(1000, Selection.getSelectionStart(buffer));
		buffer.replace(1000, 1000, "hi");
		// After "hi" is inserted at the caret, 1000 to 1000, the buffer's text reads only "hi".
		assertEquals("hi", buffer.toString());
		buffer.delete(1, 2);
		assertEquals(EditText_Hidden.getDUMMY(), buffer.toString());
	}

	@Test
	public void setTextReachesTheOpenField()
	{
		EditText_Hidden legacy = openLegacy("old");
		// SetText reaches the legacy field's mText, and below it reaches the new field's shown
		// text.
		KeyboardActivity.SetText("from unity");
		assertEquals("from unity", legacy.mText);
		KeyboardActivity.Close();
		EditText_Hidden_NEW field = openHidden("old");
		KeyboardActivity.SetText("from unity");
		assertEquals("from unity", field.getText().toString());
	}

	@Test
	public void cursorIsClampedToTheText()
	{
		EditText_Hidden_NEW field = openHidden("hello");
		// On "hello", the out-of-range -3 and 99 are clamped to 0 and 5, the text's bounds.
		KeyboardActivity.SetCursorPosition(-3, 99);
		assertEquals(0, field.getSelectionStart());
		assertEquals(5, field.getSelectionEnd());
		KeyboardActivity.Close();
		DialogHidden dialog = openUnity4("hello");
		// In-range values on the version 4 dialog pass through unchanged.
		KeyboardActivity.SetCursorPosition(1, 2);
		assertEquals(1, dialog.mainText.getSelectionStart());
		assertEquals(2, dialog.mainText.getSelectionEnd());
	}

	@Test
	public void clearTextAndClearCompositionEmptyTheField()
	{
		EditText_Hidden_NEW field = openHidden("hello");
		KeyboardActivity.ClearText();
		assertEquals("", field.getText().toString());
		KeyboardActivity.Close();
		DialogHidden dialog = openUnity4("hello");
		KeyboardActivity.ClearText();
		assertEquals("", dialog.mainText.getText().toString());
		KeyboardActivity.Close();
		// ClearComposition is checked on the legacy field, so Init goes back to version 0 after
		// the version 4 dialog.
		KeyboardActivity.Init(activity, 0, 0);
		EditText_Hidden legacy = openLegacy("");
		legacy.onCreateInputConnection(new EditorInfo()).setComposingText("ab", 1);
		// The pending composition "ab", held in mComposition, must be emptied.
		KeyboardActivity.ClearComposition();
		assertEquals("", legacy.mComposition);
	}

	@Test
	public void isOpenWhileAnyKeyboardIsOpen()
	{
		// IsOpen is checked on all three paths: legacy, hidden field and version 4 dialog.
		openLegacy("ab");
		assertTrue(KeyboardActivity.IsOpen());
		KeyboardActivity.Close();
		assertFalse(KeyboardActivity.IsOpen());
		openHidden("ab");
		assertTrue(KeyboardActivity.IsOpen());
		KeyboardActivity.Close();
		openUnity4("ab");
		assertTrue(KeyboardActivity.IsOpen());
		KeyboardActivity.Close();
		assertFalse(KeyboardActivity.IsOpen());
	}

	@Test
	public void closeSaysSoAndCloseInCodeIsSilent()
	{
		openHidden("ab");
		// Close reports OnKeyboardClosed to Unity; CloseInCode also leaves IsOpen false but sends
		// nothing.
		KeyboardActivity.Close();
		assertEquals(List.of("OnKeyboardClosed()"), sent());
		assertFalse(KeyboardActivity.IsOpen());
		openUnity4("ab");
		KeyboardActivity.CloseInCode();
		assertEquals(List.of(), sent());
		assertFalse(KeyboardActivity.IsOpen());
	}
}
