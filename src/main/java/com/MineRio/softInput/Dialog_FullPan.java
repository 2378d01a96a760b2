/*
 * Collects typed game text in a full-screen, title-less dialog that shows a text box with an OK
 * button beside it. The constructor chooses one edge for both views. They go on top in landscape
 * when suggestions are off and KeyboardActivity.neverEditTextOnTop is false, and at the bottom
 * otherwise. UpdateWidth splits the orientation's screen side 80/20 between box and button; it
 * runs at construction and on every regained focus. OK, an IME action and done() each report
 * completion to the KBInputListener and set textCompleted, so a later dismiss does not report a
 * cancel. removeEditTextView detaches the layout and nulls the box, so it must come after show,
 * done and onClick.
 */
package com.MineRio.softInput;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class Dialog_FullPan extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener
{
	EditText_FullPan editText;
	
	private final Button button;

	RelativeLayout localRelativeLayout ;
	
	private final KBInputListener listener;
	
	 /** don't alert listener if true */
	  private boolean  textCompleted = false;

	public Dialog_FullPan(Context paramContext , KBInputListener inputListener , int inputType , String startupText)
	{
		super(paramContext);
		
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Masking keeps only the no-suggestions bit, so the comparison is true exactly when that
		// bit is set.
		int noSuggestionsFlag = inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		int placement;
        // Example: TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS in landscape, with
        // neverEditTextOnTop false, puts the views on top. The same type in portrait, or any type
        // with suggestions allowed, puts them at the bottom.
        if (noSuggestionsFlag == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS && !KeyboardActivity.neverEditTextOnTop && GetOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
        	placement = RelativeLayout.ALIGN_PARENT_TOP;
        }
        else
        {
        	placement = RelativeLayout.ALIGN_PARENT_BOTTOM; // Bottom edit box
        }
		
		localLayoutParams.addRule(placement);

		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		localRelativeLayout = new RelativeLayout(paramContext);
		
		DialogTouchListener dialogListener = new DialogTouchListener();
		localRelativeLayout.setOnTouchListener(dialogListener);
		
		
		super.getWindow().setGravity(Gravity.BOTTOM);
		// This runs before addContentView further down, because requestFeature fails once content
		// has been added.
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		
		listener = inputListener;
		editText = new EditText_FullPan(paramContext , inputType , startupText);
		// The watcher streams each change to the listener. onStop and removeEditTextView are where
		// it is detached.
		editText.addTextChangedListener(listener);
		editText.setOnEditorActionListener(this);
		editText.setFocusableInTouchMode(true);
		editText.setWillNotDraw(false);
		editText.setCursorVisible(true);
		// EditText_FullPan's constructor only stores inputType, so it takes effect on the box
		// here.
		editText.setInputType(inputType);
		int mainOptions = editText.getImeOptions();
		// Outside the full-screen setting, the IME is asked not to cover the game with its extract
		// view. Its own full-screen mode is also blocked unless suggestions are off. With
		// KeyboardActivity.fullScreen set, the IME's defaults stand.
		if (!KeyboardActivity.fullScreen)
		{
	        if(noSuggestionsFlag == InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
			{
	        	mainOptions = mainOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			}
			else
			{
				mainOptions = mainOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
			}
		}
		if((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE)
		{
			// single-line input gets a Done action
			mainOptions = mainOptions | EditorInfo.IME_ACTION_DONE;
		}
		editText.setImeOptions(mainOptions);
		editText.setLayoutParams(localLayoutParams);
		localRelativeLayout.addView(editText);
		
		button = new Button(paramContext);
		// Clearing the transformation method stops the button's default all-caps styling, so the
		// label keeps the case it is given.
		button.setTransformationMethod(null);
		button.setText(KeyboardActivity.capitalize(paramContext.getString(android.R.string.ok)));
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button uses the same vertical rule as the box, so both sit on one edge, the button
		// at the right.
		buttonLayoutParams.addRule(placement);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		button.setLayoutParams(buttonLayoutParams);
		button.setOnClickListener(this);
		localRelativeLayout.addView(button);
		
		ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		super.getWindow().addContentView(localRelativeLayout, contentLayoutParams);
		
		// In full-screen landscape both views start transparent. UpdateWidth applies the same rule
		// later and restores opacity in portrait.
		if (KeyboardActivity.fullScreen && UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			KeyboardActivity.setAlphaForView(editText, 0f);
			KeyboardActivity.setAlphaForView(button, 0f);
		}
			
		
		if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null)
			UpdateWidth(UnityPlayer.currentActivity.getResources().getConfiguration().orientation);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public void onClick(View paramView)
	{
        // Completion is reported before the text is sent to the game. Then the box is either
        // closed through KeyboardFullPan.close() or, with keepKeyboardOn, emptied for the next
        // entry.
        textCompleted = true;
        listener.onTextCompleted(true);
        KeyboardActivity.instance().onFullTextComplete(editText.getText().toString());
        if(!KeyboardActivity.keepKeyboardOn)
        	KeyboardFullPan.close();
        else
        {
        	if(editText != null)
        		editText.setText("");
        }
	}

	/**
	 * The keyboard's Done counts as a completion, as OK does; the box then handles the action.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId > EditorInfo.IME_ACTION_UNSPECIFIED && actionId <= EditorInfo.IME_ACTION_PREVIOUS)
		{
			textCompleted = true;
			listener.onTextCompleted(true);
		}
		// EditText_FullPan's handler submits the text for the same id range, so an action that
		// counts as completion here also sends the text to the game.
		return editText.onEditorAction(v, actionId, event);
	}

	/**
	 * Done by the game: reports the text and empties the box, which closes unless keepKeyboardOn
	 * is set.
	 */
	public void done()
	{
		// Unlike DialogHidden.done, this reports completion itself and submits through
		// SubmitByUnity, not through an editor action.
		textCompleted = true;
		listener.onTextCompleted(true);
		editText.SubmitByUnity();
	}

	public void removeEditTextView()
	{
		if(localRelativeLayout != null)
		{
			Log.i("Dialog_FullPan","removeEditTextView");
			if (editText != null)
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(editText.getWindowToken(), 0);
			
			if (editText != null)
				KeyboardActivity.instance().IMM().hideSoftInputFromWindow(editText.getWindowToken(), 0);
			
			if (localRelativeLayout.getParent() != null)
			{
				 if(localRelativeLayout != null )
					((ViewManager)localRelativeLayout.getParent()).removeView(localRelativeLayout);
			}
			// Once the box is nulled, UpdateWidth returns early. A second removal takes the else
			// branch instead.
			localRelativeLayout = null;
			editText.removeTextChangedListener(listener);
			editText = null;
		}
		else
		{
			Log.i("Dialog_FullPan","no EditTextView to remove");
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d("onWindowFocusChanged", "value : " +hasFocus);
		super.onWindowFocusChanged(hasFocus);
		// Recomputing on every regained focus picks up a rotation that happened while the dialog
		// was open.
		if(hasFocus)
		{
			UpdateWidth(GetOrientation());
		}
	}



	/**
	 * Falls back to portrait when there is no Unity activity or resources. Portrait also keeps the
	 * constructor's top placement off.
	 */
	public static int GetOrientation()
	{
		if(UnityPlayer.currentActivity != null && UnityPlayer.currentActivity.getResources() != null)
			return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
		else
			return Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	public void UpdateWidth(int orientation)
	{
		// This guard makes calls after removeEditTextView harmless.
		if (localRelativeLayout == null || editText == null || button == null)
			return;

		int height = 0;
		int width = 0;
		float setWidth = 0;
		
		if (KeyboardActivity._context != null && KeyboardActivity._context.getResources() != null)
		{
			DisplayMetrics metrics = KeyboardActivity._context.getResources().getDisplayMetrics();

			if (metrics != null)
			{
				height = metrics.heightPixels;
				width = metrics.widthPixels;

				// Landscape uses the larger display dimension, portrait the
				// smaller one, whatever the metrics currently report.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					setWidth = height > width ? height : width;
				else
					setWidth = height < width ? height : width;

				// Example: on a 1080x2340 display, landscape gives setWidth 2340, a 1872-pixel box
				// and a 468-pixel button. Portrait gives setWidth 1080, an 864-pixel box and a
				// 216-pixel button.
				int widthText = (int) (setWidth * 0.8f);

				// The width is kept statically because EditText_FullPan's timer reads boxWidth and
				// re-applies it to the box.
				KeyboardActivity.boxWidth = widthText;

				Log.i("OpenFullKeyboard", "widthText : " + widthText);
				editText.setWidth(widthText);
				int widthButton = (int) (setWidth * 0.2f);
				Log.i("OpenFullKeyboard", "widthButton : " + widthButton);

				button.setMinimumWidth(10);
				button.setWidth(widthButton);
			}
		}
		// Only the full-screen setting toggles visibility: transparent in landscape, opaque in
		// portrait.
		if (KeyboardActivity.fullScreen)
		{
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				KeyboardActivity.setAlphaForView(editText, 0f);
				KeyboardActivity.setAlphaForView(button, 0f);
			}
			else
			{
				KeyboardActivity.setAlphaForView(editText, 1f);
				KeyboardActivity.setAlphaForView(button, 1f);
			}
		}
	}
	

	public void show()
	{
		super.show();
		editText.requestFocus();
		// SHOW_FORCED brings the keyboard up even if the window's soft input mode did not.
		KeyboardActivity.instance().IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY );
	}

	public void dismiss()
	{
		Log.d("Dialog_FullPan","dismiss()");
        // Any close without OK, an IME action or done() is reported to the listener as a cancel.
        if (!textCompleted) 
        {
        	listener.onTextCompleted(false);
        }        
        super.dismiss();        
	}
	/** destroy text watcher */
	protected void onStop() 
	{
		Log.d("Dialog_FullPan", "onStop()");
	  super.onStop();
	  // The null check covers a box already cleared by removeEditTextView.
	  if(editText != null)
		  editText.removeTextChangedListener(listener);
	}
}
