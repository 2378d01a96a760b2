/*
 * Raises the soft keyboard into a title-less, full-screen dialog whose only input is a one-pixel,
 * fully transparent EditText_Hidden_NEW, so typing happens with no visible box. Text changes reach
 * the KBInputListener as a TextWatcher. An IME action reports completion to that listener, and
 * textCompleted makes dismiss report false only when nothing was completed first. The expected
 * order is construct, then show, then optionally done, then removeEditTextView. removeEditTextView
 * nulls the field, after which show, done and onEditorAction can no longer work.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogHidden extends Dialog implements TextView.OnEditorActionListener
{
	EditText_Hidden_NEW mainText;

	RelativeLayout localRelativeLayout;

	/**
	 * Set by an IME action and never cleared, so one dialog reports at most one cancel, and only
	 * from dismiss.
	 */
	private boolean textCompleted = false;

	private final KBInputListener listener;

	public DialogHidden(Context paramContext, KBInputListener inputListener ,int inputType , String startupText )
	{
		super(paramContext);

		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		super.getWindow().setGravity(Gravity.BOTTOM);
		// The window is configured before addContentView below, because requestFeature must come
		// before any content is added or the platform throws.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		localRelativeLayout = new RelativeLayout(paramContext);

		DialogTouchListener dialogListener = new DialogTouchListener();
		localRelativeLayout.setOnTouchListener(dialogListener);

		mainText = new EditText_Hidden_NEW(paramContext , inputType , startupText);
		// A 1x1 size plus zero alpha keeps the field invisible while it can still take focus and
		// receive IME input.
		mainText.setHeight(1);
		mainText.setWidth(1);
		mainText.setWillNotDraw(false);
		mainText.setCursorVisible(false);
		mainText.SetTextByUnity(startupText);
		listener = inputListener;
		// The listener is attached before any typing can happen. onStop and removeEditTextView
		// detach it again.
		mainText.addTextChangedListener(listener);
		mainText.setOnEditorActionListener(this);

		KeyboardActivity.setAlphaForView(mainText, 0f);
		

		mainText.setLayoutParams(localLayoutParams);
		localRelativeLayout.addView(mainText);

		ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		super.getWindow().addContentView(localRelativeLayout, contentLayoutParams);
		if (KeyboardActivity.loggingEnabled)
			Log.i("DialogHidden", "end");

		// Full screen with no dimming leaves the game behind the dialog shown unchanged while
		// typing.
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void ClearText()
	{
		if(mainText != null)
			mainText.ClearText();
	}
	public void SetCursorPosition(int start  , int end)
	{
		if(mainText != null)
			mainText.SetCursorPosition(start, end);
	}
	

	public void removeEditTextView()
	{
		if(localRelativeLayout != null)
		{
			Log.i("DialogHidden","removeEditTextView");
			// The window token is read here, before the layout is detached below, while the field
			// is still attached to a window.
			if (mainText != null)
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);
			
			if (mainText != null)
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);
			
			if (localRelativeLayout.getParent() != null)
			{
				 if(localRelativeLayout != null )
					((ViewManager)localRelativeLayout.getParent()).removeView(localRelativeLayout);
			}
			// After these assignments ClearText and SetCursorPosition become no-ops through their
			// null checks. Teardown is also one-shot, because a second call takes the else branch.
			localRelativeLayout = null;
			mainText.removeTextChangedListener(listener);
			mainText = null;
		}
		else
		{
			Log.i("DialogHidden","no EditTextView to remove");
		}
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d("DialogHidden", "onWindowFocusChanged : " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Needs mainText, so it must come before removeEditTextView.
	 */
	public void show()
	{
		super.show();
		mainText.requestFocus();
		// SHOW_FORCED raises the keyboard even if the window's SOFT_INPUT_STATE_VISIBLE did not.
		KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * The keyboard's Done counts as a completion; the field then handles the action.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Ids 1 (IME_ACTION_NONE) through 7 (IME_ACTION_PREVIOUS) count as completion. For
		// example, 6 (IME_ACTION_DONE) counts, while 0 (IME_ACTION_UNSPECIFIED) and custom ids
		// above 7 do not.
		if (actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS)
		{
			textCompleted = true;
			listener.onTextCompleted(true);
		}
		return mainText.onEditorAction(v, actionId, event);
	}

	/**
	 * Done by the game: finishes as the field's Done key does.
	 */
	public void done()
	{
		// IME_ACTION_DONE is 6, inside the completion range tested in onEditorAction.
		mainText.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}
	

	public void dismiss()
	{
		Log.d("DialogHidden", "dismiss()");
		// Only a dismissal with no earlier completion is reported as a cancel, so the listener
		// never receives both true and false from this dialog.
		if (!textCompleted)
		{
			listener.onTextCompleted(false);
		}
		super.dismiss();
	}

	protected void onStop()
	{
		Log.d("KBDialog", "onStop()");
		super.onStop();
		// The null check covers the case where removeEditTextView already cleared the field and
		// detached the watcher.
		if(mainText != null)
			mainText.removeTextChangedListener(listener);
	}
}
