/*
 * Puts a visible EditText on screen, passes its text to KeyboardActivity when input ends, and
 * keeps its width at KeyboardActivity.boxWidth for a few seconds after creation. The constructor
 * starts the resize timer, sets the text and registers the field as its own editor-action
 * listener. onCreateInputConnection turns the stored keyboard type into the EditorInfo the IME
 * sees. onEditorAction and onKeyPreIme end input through KeyboardActivity.instance(), and clear
 * the field when keepKeyboardOn is set. The first onTextChanged after construction places the
 * initial selection or caret.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class EditText_FullResize extends EditText implements TextView.OnEditorActionListener
{
    /**
     * True only until the first onTextChanged after construction has placed the initial selection.
     */
    boolean isFirst = false;
    int keyboardType = 0;
    Timer increaserTimer;
    /**
     * Static, so every instance shares one counter, and each SetSize call sets it back to zero,
     * including for a timer that is still running.
     */
    private static int count;
	public EditText_FullResize(Context context, int setKeyboardType, String text) 
	{
		super(context);
		// Set before setText so that the onTextChanged call from setText applies the initial
		// selection.
		isFirst = true;
		SetSize();
		setText(text);
		keyboardType = setKeyboardType;
		setOnEditorActionListener(this);
	}
	
    /**
     * Forces the width on a 500 ms timer. The first run is at 500 ms and sets count to 1. Runs 1
     * to 7 post setWidth, ending at 3500 ms. At 4000 ms count reaches 8 and the timer cancels
     * itself, so the width is forced seven times.
     */
    public void SetSize()
    {
    	count = 0;
    	
    	// every half a sec force the box width, stop after a few runs
        TimerTask task = new TimerTask()
        {	
            @Override
            public void run() 
            {
            	count ++;
            	if( count >= 8 )
            	{
            		if (increaserTimer != null) 
            		{
            			increaserTimer.cancel();
            			increaserTimer.purge();
            		}
            		return;
            	}
            	
            	 // setWidth changes the view, so it is posted to the UI thread from the Timer's
            	 // background thread.
            	 UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                 {
                       @Override
                       public void run() 
                       {
                           UnityPlayer.currentActivity.runOnUiThread(new Runnable()
                           {
                               @Override
                               public void run() 
                               {
                           		setWidth(KeyboardActivity.boxWidth);
                            }
                        });
                    }
                });    
            }
        };
        
        increaserTimer = new Timer("MyTimer");
		increaserTimer.schedule(task, 500, 500);
    }
	
    /**
     * Clamps both ends to [0, text length] before selecting. With a length of 5, (-2, 9) becomes
     * (0, 5).
     */
    public void SetCursorPosition(int start, int end)
    {
    	Log.i("FullEditText", "SetCursorPosition start: "+start);
    	Log.i("FullEditText", "SetCursorPosition end : " + end);
    	int len = getText().length();
    	if(len<0)len = 0;
    	if( start < 0 ) start = 0;
		if( start > len ) start = len;

    	if( end < 0 ) end = 0;
		if( end > len ) end = len;
		
		setSelection(start, end);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if(KeyboardActivity.loggingEnabled) Log.i("FullEditText", "TextView getText : " + v.getText().toString());
        if(KeyboardActivity.loggingEnabled) Log.i("FullEditText", "actionId : " + actionId );
        if(KeyboardActivity.loggingEnabled) Log.i("FullEditText", "onEditorAction : " + event );

        // Covers every action from IME_ACTION_NONE (1) up to IME_ACTION_PREVIOUS (7), so Done, Go,
        // Send, Search and Next all hand the whole text to onFullTextComplete.
        if(actionId>EditorInfo.IME_ACTION_UNSPECIFIED && actionId<=EditorInfo.IME_ACTION_PREVIOUS) // IME action
		{
	        KeyboardActivity.instance().onFullTextComplete(v.getText().toString());

			if( KeyboardActivity.keepKeyboardOn )
			{
				// With keepKeyboardOn the field stays open for more input, so it is emptied for
				// the next entry.
				v.setText("");
			}
		}
        // Enter key
		else if (event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
			// A hardware or soft Enter key-up appends a newline, and the caret is moved to the end
			// of the new text.
			if(KeyboardActivity.loggingEnabled) Log.i("FullEditText", "KeyEvent : " + event.getAction() );
            String text = (v.getText().toString() +'\n');
			v.setText(text);
			setSelection(text.length());
		}
		else if (actionId == 0 && event == null)
		{
            // An unspecified action that comes with no key event is treated like Enter.
            String text = (v.getText().toString() +'\n');
			v.setText(text);
			setSelection(text.length());
		}

        // Every action is reported as handled, so TextView's default editor-action handling never
        // runs.
        return true;
    }
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // When fullScreen is off, this replaces the options that super wrote, rather than adding
        // to them.
        if( !KeyboardActivity.fullScreen )
        	outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN |EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        
        // add done button
        // We might contain num flag. Use just text flag for checking
        if( (keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE )
        {
        	// For example, a keyboard type with TYPE_TEXT_FLAG_MULTI_LINE gets no Done action. Any
        	// other type gets Done, whatever class bits it carries.
        	outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        
        // set input type
        outAttrs.inputType = keyboardType; 
        // inputType is assigned after super has filled outAttrs, so keyboardType overrides the
        // type that super chose.
        return conn;
    }

	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		 if(KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);

	    if (keyCode == KeyEvent.KEYCODE_BACK )
	    {
	    	if(KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK" );
	    	// Back is caught before the IME handles it. Input ends with true passed to
	    	// onTextCompleted, and returning true stops the event from going further.
	    	KeyboardActivity.instance().onTextCompleted(true);
			if( KeyboardActivity.keepKeyboardOn )
			{
				setText("");
			}
	        return true;
	    }
	    return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(KeyboardActivity.loggingEnabled) Log.i("onKeyDown", String.valueOf(keyCode));
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
	{
		if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged",text.toString());
		// Only the first change after construction runs this. It selects all text or puts the
		// caret at the end, depending on selectAllTextOnFocus.
		if( isFirst )
		{ 
			if( KeyboardActivity.selectAllTextOnFocus ) 
				SetCursorPosition( 0, text.length() );
			else 
				SetCursorPosition( text.length(), text.length() );
			isFirst = false; 
		} 
	}
    
    
    /**
     * Tints the text cursor through reflection. It reads TextView's private cursor resource id and
     * editor object, then puts two colour-filtered copies of that drawable into the editor's
     * cursor-drawable field. If any of those private fields is missing, the Throwable is caught
     * and the cursor is left as it was.
     */
    public static void setCursorDrawableColor(EditText editText, int color) 
    {
		try 
		{
			// Get the cursor resource id
			Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
			field.setAccessible(true);
			int drawableResId = field.getInt(editText);

			// Get the editor
			field = TextView.class.getDeclaredField("mEditor");
			field.setAccessible(true);
			Object editor = field.get(editText);

			// Get the cursor drawable field of the editor
			field = editor.getClass().getDeclaredField("mCursorDrawable");
			field.setAccessible(true);

			// Get the drawables and set a color filter
			Drawable[] drawables = { editText.getContext().getResources().getDrawable(drawableResId),
					editText.getContext().getResources().getDrawable(drawableResId) };
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

			// Set the drawables
			field.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}
}
