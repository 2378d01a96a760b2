/*
 * Shows the text in a normal EditText and reports every change to KeyboardActivity once the user
 * has edited it. The constructor records the starting text in firstText. While the text still
 * equals firstText, onTextChanged only places the initial selection. Once it differs, the field
 * shrinks to 1×1 and reports the text and selection through OnTextChanged and OnCursorChanged.
 * Editor actions and Back end input through KeyboardActivity, and the default input connection
 * from super receives the stored keyboard type.
 */
package com.MineRio.softInput;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class EditText_Hidden_NEW extends EditText implements TextView.OnEditorActionListener
{
	/**
	 * Becomes true at the first text that differs from firstText, and stays true from then on.
	 */
	boolean initComplete = false;
	int keyboardType = 0;
	/**
	 * Null until the constructor body runs. Any onTextChanged call before that point takes the
	 * first branch.
	 */
	String firstText;
	
	public EditText_Hidden_NEW(Context context, int setKeyboardType, String text) 
	{
		super(context);
		
        firstText = text;
      
        // A null text is stored as "". setText(null) also leaves empty text, so the two still
        // compare equal.
        if( firstText == null )
            firstText = "";
        
        initComplete = false;
		setText(text);
		keyboardType = setKeyboardType;

        setOnEditorActionListener(this);
	}
	
    /**
     * Sets the view text directly. That goes through onTextChanged, so after initialization it is
     * reported back to KeyboardActivity.
     */
    public void SetTextByUnity( String text )
    {
        setText(text);
    }
	
  public void ClearText()
  {
	  if(KeyboardActivity.loggingEnabled) Log.i("EditText_Hidden", "ClearText");
      setText("");
  }

    /**
     * Clamps both ends to [0, text length] before selecting. With a length of 3, (5, -1) becomes
     * (3, 0).
     */
    public void SetCursorPosition(int start, int end)
    {
    	if(KeyboardActivity.loggingEnabled) Log.i("EditText_Hidden_NEW", "SetCursorPosition start: "+start);
    	if(KeyboardActivity.loggingEnabled) Log.i("EditText_Hidden_NEW", "SetCursorPosition end : " + end);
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

        // Actions 1 through 7, from NONE to PREVIOUS, send the whole text to onFullTextComplete.
        // An unspecified action with no key event does nothing.
        if(actionId>EditorInfo.IME_ACTION_UNSPECIFIED && actionId<=EditorInfo.IME_ACTION_PREVIOUS) // IME action
		{
	        KeyboardActivity.instance().onFullTextComplete(v.getText().toString());
			if( KeyboardActivity.keepKeyboardOn )
			{
				v.setText("");
			}
		}
        // Enter key
		else if (event != null && event.getAction() == KeyEvent.ACTION_UP)
		{
            // An Enter key-up appends a newline and puts the caret after it.
            String text = (v.getText().toString() + '\n');
			v.setText(text);
			setSelection(text.length());
		}

        return true;
    }
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Fullscreen and extract UI are always off, whatever super chose.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN|EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        // add done button
        // We might contain num flag. Use just text flag for checking
        if( (keyboardType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE )
        {
        	// Example: a type that includes TYPE_TEXT_FLAG_MULTI_LINE keeps Enter for newlines and
        	// gets no Done action.
        	outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        
        // set input type
        outAttrs.inputType = keyboardType; 
        return conn;
    }

	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		 if(KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "onKeyPreIme : " + keyCode);

	    if (keyCode == KeyEvent.KEYCODE_BACK )
	    {
	    	if(KeyboardActivity.loggingEnabled) Log.i("onKeyPreIme", "KeyEvent.KEYCODE_BACK" );
	    	// Back ends input, with true passed to onTextCompleted, and is consumed before the IME
	    	// sees it.
	    	KeyboardActivity.instance().onTextCompleted(true);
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

        if( firstText == null )
        {
            Log.i("onTextChanged", "1");
            initComplete = false;
        }
        else
        {
            Log.i("onTextChanged", "2");
            if( firstText != null )
            {
                if( text != null )
                {
                    // Example: with firstText "abc", typing "d" gives "abcd". That differs, so the
                    // field shrinks and reports ("abcd", "") along with the selection. Going back
                    // to "abc" later still reports, because initComplete never resets.
                    if( firstText.compareTo(text.toString()) != 0 )
                    {
                        Log.i("onTextChanged", "3");
                        initComplete = true;
                        // shrink the edit field once the text was changed
                        setHeight(1);
                        setWidth(1);
                    }
                }
            }

            // Before the first real edit, each change re-applies the initial selection: select all
            // when selectAllTextOnFocus is set, otherwise the caret at the end.
            if( !initComplete )
            {
                Log.i("onTextChanged", "4");
                if( KeyboardActivity.selectAllTextOnFocus )
                {
                    Log.i("onTextChanged", "5");
                    SetCursorPosition(0, text.length());
                }
                else
                {
                    Log.i("onTextChanged", "6");
                    SetCursorPosition(text.length(), text.length());
                }
            }
            else
            {
                Log.i("onTextChanged", "7");
                KeyboardActivity.instance().OnTextChanged(text.toString(),"");
                // Sent after the text, so KeyboardActivity receives the selection that matches the
                // text it was just given.
                KeyboardActivity.instance().OnCursorChanged( getSelectionStart(), getSelectionEnd() );
            }
        }
	}
}
