/*
 * Connects the soft keyboard to an EditText_Hidden_NEW in full-editor mode and otherwise keeps the
 * base class's edit handling. The only added behaviour is optional logging of the length of
 * composing text.
 */
package com.MineRio.softInput;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection for EditText_Hidden_NEW. Every edit call is passed to BaseInputConnection,
 * which applies the edit to whatever getEditable returns: the field's own text.
 */
public class CopyOfEditableInputConnectionNEW extends BaseInputConnection
{
	private final EditText_Hidden_NEW editText;

	private MyEditable mEditable;

	public static boolean NoSuggestion = false;

	@Override
	public Editable getEditable()
	{
		// Because the Editable returned is the view's live text, base-class edits appear in the
		// field at once, with no copy-back step.
		return editText.getText();
	}

	public boolean deleteSurroundingText(int leftLength, int rightLength)
	{
		return super.deleteSurroundingText(leftLength, rightLength);
	}

	public CopyOfEditableInputConnectionNEW(EditText_Hidden_NEW targetView)
	{
		// The true argument is BaseInputConnection's full-editor flag, so edits go into an
		// Editable instead of being sent only as key events.
		super(targetView, true);
		editText = targetView;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition)
	{
		// text.length() runs before the base call whenever logging is on, so a null text throws
		// here rather than in the base class.
		if (KeyboardActivity.loggingEnabled)
			Log.i("setComposingText", "length : " + text.length());
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean finishComposingText()
	{
		return super.finishComposingText();
	}

	private class MyEditable extends SpannableStringBuilder
	{
		MyEditable(CharSequence source)
		{
			super(source);
		}

		@Override
		public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend)
		{
			return super.replace(start, end, tb, tbstart, tbend);
		}
	}
}
