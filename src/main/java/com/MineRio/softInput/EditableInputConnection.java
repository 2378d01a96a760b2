package com.MineRio.softInput;

import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;

/**
 * InputConnection that forwards IME input to EditText_Hidden
 * and keeps its editable filled with the dummy text.
 */

public class EditableInputConnection extends BaseInputConnection
{
	public static boolean NoSuggestion = false;
	private final EditText_Hidden editText;
	/**
	 * Edits do not accumulate. An insertion replaces the whole buffer with just the inserted text,
	 * a deletion refills it with DUMMY, and an empty-for-empty replace passes through. Example:
	 * buffer DUMMY, insert "hi", buffer "hi"; delete one character, buffer back to DUMMY.
	 */
	private class MyEditable extends SpannableStringBuilder 
	{
		MyEditable(CharSequence DUMMY)
		{
			super(DUMMY);
		}
		@Override
		public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end)
		{
			// Ime will see this mEditable on enter keydown. If there's multiple characters input,
			// Do clear/copy this mEditable
			if (end > start) 
			{
				super.replace(0, this.length(), "", 0, 0);
				return super.replace(0, 0, source, start, end);
			}
			else if (en > st) 
			{
				super.replace(0, this.length(), "", 0, 0);
				return super.replace(0, 0, EditText_Hidden.getDUMMY(), 0, EditText_Hidden.getDUMMY().length());
			}
			else 
			{
				// Overwrite for dummy keypress.
				return super.replace(st, en, source, start, end);
			}
		}
	}
	private MyEditable mEditable;

	/**
	 * Gets the editable text used for updating the selection.
	 */
	@Override
	public Editable getEditable() 
    {
        Log.i("getEditable", "SDK_INT : " + Build.VERSION.SDK_INT);
        // Below API 14 the base editable is used and none of the DUMMY handling applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH )
         return super.getEditable();
		// Refilled whenever empty, with the caret at the end, so the IME always finds text before
		// the caret.
		if (mEditable == null) 
		{
			mEditable = new MyEditable(EditText_Hidden.getDUMMY());
            Selection.setSelection(mEditable,EditText_Hidden.getDUMMY().length());
		}
		else if (mEditable.length() == 0)
		{
			mEditable.append(EditText_Hidden.getDUMMY());
            Selection.setSelection(mEditable,EditText_Hidden.getDUMMY().length());
		}
        return mEditable;
	}

	public EditableInputConnection(EditText_Hidden targetView)
	{
		super(targetView, true);
		editText = targetView;
	}

	// Get called when user select one replacement candidate
	// Replacing previous composing text with this one completely
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		// The view's own state is updated before the base class edits the editable.
		editText.commitText(text, newCursorPosition);	
		return super.commitText(text, newCursorPosition);
	}

	// set Composing text
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition)
	{
		if(KeyboardActivity.loggingEnabled) Log.i("setComposingText", "length : " + text.length());

		editText.setComposingText(text, newCursorPosition);
		return super.setComposingText(text, newCursorPosition);
	}
	// If the IME is composing a text, the composing text is finished with
	// current text.
	@Override
	public boolean finishComposingText()
	{
		if(KeyboardActivity.loggingEnabled) Log.i("finishComposingText","finishComposingText");

		// A pending composition is treated as committed, then the 10 ms clear check is started.
		if (editText.mComposition != null && editText.mComposition.length() > 0)
		{	
			editText.commitText(editText.mComposition, 0);
			editText.ResetCompositTimer();
		}
		return super.finishComposingText();
	}



	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength)
	{
		return super.deleteSurroundingText(leftLength, rightLength);
}
}
