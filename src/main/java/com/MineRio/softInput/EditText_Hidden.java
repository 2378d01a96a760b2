/*
 * Receives IME input through EditableInputConnection without using its own text as the record of
 * what was typed. The connection is built in onCreateInputConnection and forwards commitText,
 * setComposingText and finishComposingText here. Committed text goes into mText and the pending
 * composition into mComposition, and both are reported through KeyboardActivity.OnTextChanged and
 * OnCompositionChanged. mText is emptied after each report, so each report carries only new input.
 * Done, Enter and Back first commit any pending composition and then call onTextCompleted. The
 * static DUMMY string, rebuilt by every constructor, is what the connection fills its editable
 * with.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class EditText_Hidden extends EditText implements TextView.OnEditorActionListener, View.OnKeyListener
{
	/**
	 * InputType flags from the caller. Only the NO_SUGGESTIONS and MULTI_LINE bits are read.
	 */
	protected int softInputMode = 0;
    /**
     * Committed text not yet reported, plus any text from SetTextByUnity. commitText empties it
     * after each report.
     */
    protected String mText = "";
    protected String mComposition = "";

	protected EditableInputConnection editableInputConnection;

    /**
     * Number of setComposingText calls since the last commit, new connection, editor action,
     * delete key or digit key. A nonzero value makes commitText forget lastCommitText.
     */
    int compositCount = 0;



	/**
	 * Static, so all instances and EditableInputConnection share one value.
	 */
	private static String DUMMY;


	public static String getDUMMY()
	{
		return DUMMY;
	}
	public static void setDUMMY(String text)
	{
		DUMMY = text;
	}

	public EditText_Hidden(Context context, int softMode)
	{
		super(context);
		
		softInputMode = softMode;
		setOnEditorActionListener(this);
		setOnKeyListener(this);
		setDUMMY( "");
		// Builds a string of 1000 char-0 characters by repeated concatenation.
		for( int i=0; i< 1000; i++ )
			setDUMMY(getDUMMY() + (char)0);
	}
	
	public void InitComposition()
	{
		mComposition = "";
	}

	/**
	 * Clears both buffers and the view text without telling KeyboardActivity. resetText, below,
	 * does report the empty state.
	 */
	public void ClearText()
	{
		Log.i("EditText_Hidden", "ClearText");
		mText = "";
		mComposition = "";
		setText("");
	}
    public void resetText()
    {
        Log.i("commitText", "resetText");
        mText = "";
        mComposition = "";
        KeyboardActivity.instance().OnTextChanged(mText,mComposition);
        ShowWholeText();
    }
	/**
	 * Adds the IME's commit to mText, reports it together with the now-empty composition, and then
	 * empties mText again. Committing "a" after composing "a" reports ("a", "").
	 */
	public void commitText( CharSequence text, int newCursorPosition )
	{
		// Clearing this flag cancels the composition clear that a pending ResetCompositTimer check
		// would otherwise do.
		timerCheckIfActuallyCompositionWasTyped = false;
		if(KeyboardActivity.loggingEnabled) Log.i("commitText", "text : " + text.toString());
        Log.i("commitText", "mComposition : " + mComposition);
        // True when the IME only commits the text it was already composing, as finishComposingText
        // does.
        boolean skipLastText =  mComposition.equals(text.toString());
		mText +=  text.toString();
        mComposition = "";

        // remember the commit unless it only repeats the composition
        if( !skipLastText )
            lastCommitText = text;
        // If any composition happened since the last reset, no commit is kept for duplicate
        // checks. Only a commit made without composing, such as "b" typed directly, survives as
        // lastCommitText.
        if( compositCount > 0 )
            lastCommitText = "";
	    KeyboardActivity.instance().OnTextChanged(mText,mComposition);
		ShowWholeText();
		mText = "";
        compositCount = 0;
	}

    /**
     * Only sets mText. Nothing is reported until the next commit or reset carries it.
     */
    public void SetTextByUnity( String text )
    {
        mText = text;
    }


    /**
     * Called from the timer thread in ResetCompositTimer. setText changes the view, so the work is
     * posted to the UI thread.
     */
    public void ClearComposition()
    {
        class TextViewTask implements Runnable 
        {
            @Override
            public void run() 
            {
				mComposition = "";
	    		setText("");
            }
        }
      UnityPlayer.currentActivity.runOnUiThread(new TextViewTask());
    }

    /**
     * Only builds and logs the full text. It changes no state.
     */
    void ShowWholeText()
    {
        String text = mText + mComposition;
        if(KeyboardActivity.loggingEnabled) Log.i("Whole Text", "text : " + text);
  }
    CharSequence lastCommitText = "";
    /**
     * Reports the IME's current composition. Example: after a direct commit of "b", composing "b"
     * is treated as a repeat. resetText first reports ("", ""), and then the composition "b" is
     * reported.
     */
    public void setComposingText(CharSequence text, int newCursorPosition)
 {
     compositCount ++;
     // a single-character composition equal to the last commit is a duplicate
     if( text != null && text.length() == 1 && lastCommitText.equals(text) )
     {
         resetText();
     }
     else
     {
         // Any other composition ends duplicate tracking, so only the first composition after a
         // commit is checked.
         lastCommitText = "";
     }

    mComposition = text.toString();
    KeyboardActivity.instance().OnCompositionChanged(mComposition);
    if(KeyboardActivity.loggingEnabled) Log.i("setComposingText", "text : " + text.toString());
    ShowWholeText();
    }

	  @Override
	  public boolean onCheckIsTextEditor() 
	  {
	    return true;
	  }
	  
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
        if(KeyboardActivity.loggingEnabled) Log.i("onCreateInputConnection", "softInputMode : " + softInputMode );
        outAttrs.inputType = InputType.TYPE_NULL; // we dont need so autocomplete feature, so just use null here. If set other, it will not use softcompletion

        // NoSuggestion is static on EditableInputConnection, so the latest connection decides it
        // for every connection.
        if( (softInputMode & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS )
        {
        	EditableInputConnection.NoSuggestion = true;
        }else
        {
        	EditableInputConnection.NoSuggestion = false;        	
        }

        compositCount = 0;

    	  // The IME may show fullscreen only when adjustResize is off and suggestions are
    	  // disabled. Every case turns off extract UI.
    	  if( !KeyboardActivity.adjustResize && EditableInputConnection.NoSuggestion )
    	  {
	     	 outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    	  }
    	  else    
    	  {
    		  outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN|EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    	  }
        
        // add done button
        // We might contain num flag. Use just text flag for checking
        if( (softInputMode & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE )
        {
        	
        }       
        else
        {
        	outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        
      if(KeyboardActivity.loggingEnabled) Log.i("onCreateInputConnection", "onCreateInputConnection" );
      // Each request builds a new connection, and the field keeps only the newest one.
      editableInputConnection = new EditableInputConnection(this);
      return editableInputConnection;
	  }


	  /**
	   * Volatile because it is set on the UI thread and cleared on the timer thread.
	   */
	  volatile Timer timer;
	  /**
	   * Called by finishComposingText just after a commit. It sets the flag and, 10 ms later on a
	   * timer thread, clears the composition and view text if no further commitText has reset the
	   * flag by then. While a check is pending, further calls change nothing.
	   */
	  void ResetCompositTimer()
	  {
		  Log.i("EditText_Hidden", "ResetCompositTimer" );
		  if( timer != null)
	      {
	      	}
	      else
	      {
	    	  timerCheckIfActuallyCompositionWasTyped = true;
	          TimerTask task = new TimerTask()
	         {	
	             @Override
	             public void run() 
	             {
	            	 if( timerCheckIfActuallyCompositionWasTyped )
	            	 {
        				ClearComposition();
	            	 }
					  timerCheckIfActuallyCompositionWasTyped = false;
					  // Ends this timer's thread; each check has its own timer.
					  timer.cancel();
					  timer = null;
	             }
	         };

			  timer = new Timer("MyTimer");
			  timer.schedule(task, 10); // do check later
	      }
	  }
	  
  	@Override
  	public boolean onKeyPreIme(int keyCode, KeyEvent event)
  	{
  	    if (keyCode == KeyEvent.KEYCODE_BACK )
  	    {
  	    	if(KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK" );
	    	  // Commits whatever is being composed before input ends, so the last composition is
	    	  // reported to KeyboardActivity.
	    	  commitText(mComposition, 0);
	    	  KeyboardActivity.instance().onTextCompleted(true);
  	        return true;
  	    }
  	    return super.onKeyPreIme(keyCode, event);
  	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// An editor action ends the current run of compositions.
		compositCount = 0;
		
	    // IME actions and any Enter key-up finish input; an unspecified action without a key-up is
	    // ignored.
	    if(actionId>EditorInfo.IME_ACTION_UNSPECIFIED && actionId<=EditorInfo.IME_ACTION_PREVIOUS) // IME action
		{
	    	OnDone( actionId );
		}

		// Enter key
		else if (event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			
			OnDone( actionId );
		}
		
		else
		{
        // Dont do anything for other cases
		}
		
		return true;
	}

	/**
	 * Commits and clears any pending composition. Multi-line input then commits a newline and
	 * stays open. Otherwise input ends with false passed to onTextCompleted. For example,
	 * composing "hi" in multi-line mode reports "hi" and then "\n".
	 */
	public void OnDone( int actionId )
	{
		// commit the composition
		if( mComposition.length() > 0 )
		{
			commitText(mComposition, 0);
			setText("");
		}

		  if( ( softInputMode & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) == EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE )
		  {
			  if(KeyboardActivity.loggingEnabled) Log.i("onEditorAction", "event.getAction() == KeyEvent.ACTION_UP");
			  commitText("\n",0);
		  }
		  else
		  {
			  if(KeyboardActivity.loggingEnabled) Log.i("onEditorAction", "actionId : " + actionId );
			  // Finish complete
			  mComposition = "";
        	  KeyboardActivity.instance().onTextCompleted(false);
	    }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(KeyboardActivity.loggingEnabled) Log.i("onKeyDown", String.valueOf(keyCode));
		// Delete works on the combined text. It reports an empty state when nothing is left, or
		// when only "|" remains in mText.
		if (keyCode == KeyEvent.KEYCODE_DEL) 
		{
			compositCount = 0;
			
			if(KeyboardActivity.loggingEnabled) Log.i("keyCode", "KeyEvent.KEYCODE_DEL");
			String whole = mText + mComposition;
			if(KeyboardActivity.loggingEnabled) Log.i("whole", whole);
			if(KeyboardActivity.loggingEnabled) Log.i("whole.length()", String.valueOf(whole.length()));
			if(KeyboardActivity.loggingEnabled) Log.i("mText", mText);
			
			if( whole.length() == 1 )
			{
				if(KeyboardActivity.loggingEnabled) Log.i("length", "whole.length() == 1");
			}
			else
			{
				if(KeyboardActivity.loggingEnabled) Log.i("length", "whole.length() != 1");
			}
			if( mText == "|" )
			{
				if(KeyboardActivity.loggingEnabled) Log.i("mText", "mText == |");
			}else
			{
				if(KeyboardActivity.loggingEnabled) Log.i("mText != |", mText);
			}
			
			if( whole.length() == 0 )
			{
				if(KeyboardActivity.loggingEnabled) Log.i("resetText", "whole.length() == 0");
				resetText();
			}			
			if( whole.length() == 1 && mText.equals("|") )
			{
				if(KeyboardActivity.loggingEnabled) Log.i("resetText", "(whole.length() == 1 && mText.equals(|)");
				resetText();
			}
		}
		// digit keys 0-9
		else if( KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9 )
		{
			compositCount = 0;
			// Digit keycodes are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7, which is
			// committed as "7". The event still goes on to super.
			commitText(String.valueOf(keyCode-KeyEvent.KEYCODE_0),0);
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	{
		if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged",text.toString());
	}

	/**
	 * Returns false on every path, so this listener never consumes a key. The dispatch carries on
	 * to the view's own handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
	    if(KeyboardActivity.loggingEnabled) Log.i("onKey", String.valueOf(keyCode));
		if( event.getAction() == KeyEvent.ACTION_MULTIPLE )
		{
			if( event.getCharacters().equals(getDUMMY()) )
	    	{	    		
	            return false;
	    	}
		}
	    return false;
	}
	
	

    
	/**
	 * Volatile because commitText and ResetCompositTimer write it on the UI thread while the timer
	 * task reads and clears it on its own thread.
	 */
	public volatile boolean timerCheckIfActuallyCompositionWasTyped = false;
}
