/*
 * Text box that sends its text to the game on any IME action, appends a newline for other actions
 * on key-up, and treats Back as completion. The constructor sets isFirst before the starting text,
 * so the first onTextChanged places the selection. It either selects all or puts the cursor at the
 * end, depending on KeyboardActivity.selectAllTextOnFocus. A Timer then re-applies
 * KeyboardActivity.boxWidth on the UI thread every 500 ms, so the width that the dialog's
 * UpdateWidth stores later still reaches the box.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_FullPan extends EditText implements TextView.OnEditorActionListener
{

	int keyboardType = 0;

	public EditText_FullPan(Context context, int inputType, String text)
	{
		super(context);
		// Set before setText, so the constructor's own text is the first change in onTextChanged
		// and places the first selection.
		isFirst = true;
		setText(text);
		keyboardType = inputType;
		
		SetSize();
		
		setOnEditorActionListener(this);
	}

	Timer increaserTimer;

	/**
	 * The count is static, so every instance shares it, and each SetSize call resets it to 0.
	 */
	private static int count = 0;

	public void SetSize()
	{
		count = 0;
		TimerTask doAsynchronousTask = new TimerTask()
		{
			@Override
			public void run()
			{
				count++;
				// Ticks 1 to 7, at 500 ms through 3500 ms, apply the width. Tick 8, at 4000 ms,
				// cancels the timer.
				if (count >= 8)
				{
					if(increaserTimer != null)
					{
						increaserTimer.cancel();
						increaserTimer.purge();
					}
					return;
				}

				// TimerTask runs on the timer's own thread, so setWidth has to be posted to the UI
				// thread.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						UnityPlayer.currentActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								EditText_FullPan.this.setWidth(KeyboardActivity.boxWidth);
							}
						});
					}
				});
			}
		};

		// timer re-applies the box width every 500 ms, stopping after a few runs
		increaserTimer = new Timer("MyTimer");
		increaserTimer.schedule(doAsynchronousTask, 500, 500);
	}

	public void SetCursorPosition(int start, int end)
	{
		Log.i("FullEditText","SetCursorPosition start: " + start);
		Log.i("FullEditText","SetCursorPosition end : " + end);
		// length of the text.
		int textLength = getText().length();
		if (textLength < 0)
			textLength = 0;
		
		// The bounds are clamped into the text. Example: text "abc" with (-2, 10) becomes
		// setSelection(0, 3).
		if(start < 0 )
			start = 0;
		
		if (start > textLength)
		{
			start = textLength;
		}

		if (end < 0)
			end = 0;

		// out of boundary
		if (end > textLength)
		{
			end = textLength;
		}
		// set cursor here.
		this.setSelection(start, end);
	}

	boolean isFirst = false;

	// When enter is pressed with the editText in focus, this happens
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "TextView getText : " + v.getText().toString());

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "actionId : " + actionId);

		if (KeyboardActivity.loggingEnabled)
			Log.i("FullEditText", "onEditorAction : " + event);

		// Every IME action submits the text. Anything else is treated as Enter.
		if (actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS)
		{
			KeyboardActivity.instance().onFullTextComplete(v.getText().toString());

			// With keepKeyboardOn the box is emptied for the next entry; otherwise the text stays.
			if (KeyboardActivity.keepKeyboardOn)
			{
				v.setText("");
			}
		}
		else
		{
            // Only the key-up half of a key event appends, so one press adds one newline, and a
            // null event adds nothing. Example: "abc" becomes "abc\n" with the cursor at 4.
            if(event != null && event.getAction() == KeyEvent.ACTION_UP)
            {
				String newText = v.getText().toString() + "\n";
				v.setText(newText);
				setSelection(newText.length());
			}
		}

		// Returning true for every action consumes it, so no default editor-action handling
		// follows.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo)
	{
		return super.onCreateInputConnection(editorInfo);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{

		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);

		// Back is reported to KeyboardActivity as a successful completion. Returning true keeps
		// the IME from handling Back itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) // handle BACK key
		{
			if (KeyboardActivity.loggingEnabled)
				Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK");
			KeyboardActivity.instance().onTextCompleted(true);
			
			if(KeyboardActivity.keepKeyboardOn)
				setText("");

			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("onKeyDown", String.valueOf(keyCode));

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		if (KeyboardActivity.loggingEnabled)
			Log.i("onTextChanged", text.toString());

		// Only the first change after construction, which is the starting text, places the
		// selection. Later edits leave the cursor alone.
		if (isFirst)
		{
			if (KeyboardActivity.selectAllTextOnFocus)
			{
				// select all text.
				SetCursorPosition(0, text.length());
			}
			else
			{
				// remove selection and set cursor to end.
				SetCursorPosition(text.length(), text.length());
			}
			isFirst = false;
		}
	}
	
	public void SubmitByUnity()
	{
		// The text is sent and then cleared unconditionally, unlike the editor-action path, which
		// clears only with keepKeyboardOn.
		KeyboardActivity.instance().onFullTextComplete(getText().toString());
		setText("");
	}
}
