/*
 * Connects a Unity player to Android's soft keyboard. Static entry points choose one of several
 * text-input paths, build an input field on the UI thread, and send edits, completion, cursor
 * moves and keyboard height back through UnityPlayer.UnitySendMessage to an object named
 * KeyboardMessageReceiver. Options are static flags that Open reads when it runs. Open chooses
 * between a visible resizing text box with an OK button, a hidden field, or the KeyboardFullPan
 * and KeyboardHidden_4 helpers. This class's views live in one RelativeLayout added over the
 * activity content; closing hides the IME, removes that layout and nulls the field references that
 * IsOpen checks. Init must run first, because the stored context backs view creation and the
 * input-method lookup.
 */
package com.MineRio.softInput;

import android.app.Instrumentation;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Runs as Unity's activity and also serves as a shared instance for the static calls. The
 * constructor records itself, so the activity Android creates becomes the one instance() returns.
 */
public class KeyboardActivity extends UnityPlayerActivity
{
	private static KeyboardActivity instance;
	/**
	 * Returns the recorded instance, creating a bare object only if no activity was ever
	 * constructed. Its UI work still goes through UnityPlayer.currentActivity rather than a window
	 * of its own.
	 */
	public static KeyboardActivity instance()
	{
		if(instance==null)
			instance = new KeyboardActivity();
		return instance;
	}
	
	public KeyboardActivity()
	{
		instance = this;
	}
	
	/**
	 * Set by Init through setContext. Every view and the InputMethodManager are obtained from it,
	 * so it must be set before any Open.
	 */
	public static Context _context;
	
	static String temp = "";
	
	EditText_Hidden mainText;
	
	EditText_Hidden_NEW mainTextNEW;
	
	Button button;
	RelativeLayout localRelativeLayout;
	
	EditText_FullResize fullResizeText;
	
	String tempText;
	
	final String tag = "KeyboardActivity";
	
	/**
	 * Width in pixels of the resizing text box. It is updated to 80% of the chosen screen side
	 * each time that box is sized, and stays 100 until then.
	 */
	public static int boxWidth = 100;
	
	/**
	 * When true, Open uses a hidden field instead of a visible box. It is read only when Open
	 * runs, so a change affects the next open.
	 */
	public static boolean hideInput;
	/**
	 * The static setters are synchronized on the class, like Open, Close and the other static
	 * calls, so a flag can't change while one of those calls is running.
	 */
	public static synchronized void SetHideInput(boolean shouldHide)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "SetHideInput : " + shouldHide);
		hideInput = shouldHide;
	}
	public static boolean fullScreen;
	public static synchronized void SetFullScreen(boolean shouldhide)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "SetFullScreen : " + shouldhide);
		fullScreen = shouldhide;
	}
	public static boolean adjustResize;
	public static synchronized void SetSoftInputMode(boolean shouldResize)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "adjustResize : " + shouldResize);
		adjustResize = shouldResize;
	}
	/**
	 * When true, an OK tap or a completion that is not normal leaves the input open, and the text
	 * is only reported or cleared.
	 */
	public static boolean keepKeyboardOn;
	public static synchronized void KeepKeyboardOn(boolean keepOn)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "keepKeyboardOn : " + keepOn);
		keepKeyboardOn = keepOn;
	}
	/**
	 * Asks whichever input is open to finish as if the IME's Done action had been pressed; the
	 * work is posted to the UI thread.
	 */
	public static synchronized void Done()
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "done by unity");
		instance().DoneByUnity();
	}
	public static boolean neverEditTextOnTop;
	public static synchronized void SetNeverEditTextOnTop(boolean neverPutOnTop)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "neverEditTextOnTop : " + neverPutOnTop);
		neverEditTextOnTop = neverPutOnTop;
	}
	public static boolean selectAllTextOnFocus;
	public static boolean loggingEnabled;
	public static synchronized void EnableLogging(boolean enable)
	{
		Log.i("KeyboardActivity", "EnableLogging : " + enable);
		loggingEnabled = enable;
	}
	/**
	 * With hideInput false, adjustResize true on a build that is not version 4 gives the resizing
	 * box, and any other combination gives KeyboardFullPan. With hideInput true, version 4 gives
	 * KeyboardHidden_4 and other versions give the hidden _NEW field. The layout listener is
	 * re-registered first so keyboard-height reports follow this open.
	 */
	public static synchronized void Open(String text, int keyboardType,
			boolean multiline, String placeHolder, boolean selectAllTextOnFocus)
	{
		KeyboardActivity.selectAllTextOnFocus = selectAllTextOnFocus;
		instance().setListenerToRootView();
		if(loggingEnabled)Log.i("KeyboardActivity", "CustomKeyboardActivity open");
		
		if(!hideInput)
		{
			if(adjustResize && !unity4)
			{
				instance().OpenFullResize(text,keyboardType,multiline, placeHolder);
			}
			else
			{
				KeyboardFullPan.open(text, keyboardType, multiline, placeHolder);
			}
		}
		else
		{
			if(unity4)
				KeyboardHidden_4.open(text, keyboardType, multiline, placeHolder);
			else
				instance().OpenHiddenKeyboard_NEW(text,keyboardType,multiline, placeHolder);
		}
	}

	/**
	 * Set by Init when versionNumber is 4; it steers Open to the KeyboardHidden_4 path or the
	 * KeyboardFullPan path instead of this class's own fields.
	 */
	public static boolean unity4;
	
	/**
	 * Forwards the selection to both the _NEW field and KeyboardHidden_4; the _NEW field is
	 * updated only if it exists when the UI-thread task runs.
	 */
	public static synchronized void SetCursorPosition(int start, int end)
	{
		if(loggingEnabled)Log.i("KeyboardActivity", "SetCursorPosition start: " + start + ",  end : " + end);
		instance().setCursorPosition(start, end);
		KeyboardHidden_4.setCursorPosition(start, end);
	}
	
	void setCursorPosition(int start, int end)
	{
		// A local Runnable that copies both positions, so the UI thread uses the values given at
		// call time.
		class Task implements Runnable
        {
			int start;
			int end;
			Task(int startIn, int endIn)
			{
				start = startIn;
				end = endIn;
			}
			
            public void run()
            {
            	if(mainTextNEW != null)
            		mainTextNEW.SetCursorPosition(start,end);
            }
        }
		// View changes must happen on the UI thread, so the update is posted rather than applied
		// here.
		UnityPlayer.currentActivity.runOnUiThread(new Task(start,end));
	}
	
	/**
	 * Falls back to landscape when there is no current activity, resources or configuration, so
	 * the width calculations still pick a screen side.
	 */
	public static synchronized int GetOrientation()
	{
		if( UnityPlayer.currentActivity != null
				&& UnityPlayer.currentActivity.getResources() != null
				&& UnityPlayer.currentActivity.getResources().getConfiguration() != null)
			return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
		return Configuration.ORIENTATION_LANDSCAPE;
	}
	/**
	 * Goes through removeEditTextView. That method does nothing when called from inside Unity's
	 * pause; otherwise it tells Unity OnKeyboardClosed and then closes every path.
	 */
	public static synchronized void Close()
	{
		instance().removeEditTextView();
	}
	
	/**
	 * Closes every input path without the pause check and without sending OnKeyboardClosed.
	 */
	public static synchronized void CloseInCode()
	{
		instance().removeEditTextView_NoCheckingStack();
	}

	/**
	 * Must run before Open: it stores the context used for views and the IME, and a versionNumber
	 * of 4 turns on the Unity 4 paths.
	 */
	public static synchronized void Init(Context context, int _minWidth, int versionNumber)
	{
		unity4 = versionNumber == 4;
		minWidth = _minWidth;
		instance().setContext(context);
	}
	
	public static synchronized void SetText(String text)
	{
		instance()._SetText(text);
	}
	
	public static synchronized void ClearComposition()
	{
		instance()._ClearComposition();
	}

	public static int minWidth;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate");
	}
	
	/**
	 * Reports the selection as one string, start and end joined by a comma; for example, 3 and 7
	 * become "3,7".
	 */
	void OnCursorChanged(int start, int end) {
		if(loggingEnabled)Log.i(tag, "OnCursorChanged");
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCursorChanged", String.valueOf(start)+","+String.valueOf(end));
	}
	
	/**
	 * Only inputText is sent to Unity; currentCompositionText is not forwarded by this method.
	 */
	void OnTextChanged(String inputText,String currentCompositionText) {
		if(loggingEnabled)Log.i(tag, "OnTextChanged");
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnTextChanged", inputText);
	}
	
	void OnCompositionChanged(String currentCompositionText) {
		if(loggingEnabled)Log.i(tag, "OnCompositionChanged");
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnCompositionChanged", currentCompositionText);
	}
	
	/**
	 * The height arrives already as text, from the global layout listener in
	 * setListenerToRootView.
	 */
	void UpdateKeyboardHeight(String height) {
		if(loggingEnabled)Log.i(tag, "UpdateKeyboardHeight");
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "UpdateKeyboardHeight", height);
	}
	
	/**
	 * The view is removed before Unity hears onTextCompleted, and the field references are cleared
	 * afterwards. With keepKeyboardOn set and normalComplete false, nothing is closed and only the
	 * message goes out.
	 */
	public void onTextCompleted(boolean normalComplete)
	{
		if(loggingEnabled)Log.i(tag, "onTextCompleted");
		if(!keepKeyboardOn || normalComplete)
			removeEditTextView();
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTextCompleted", normalComplete?"true":"false");
		if(!keepKeyboardOn || normalComplete)
		{
			mainText=null;
			mainTextNEW=null;
		}
	}
	/**
	 * Closes the input unless keepKeyboardOn is set, then hands the whole entered string to Unity.
	 */
	public void onFullTextComplete(String input)
	{
		if(loggingEnabled)Log.i(tag, "onFullTextComplete : " + input);
		if(!keepKeyboardOn)
			removeEditTextView();
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onFullTextComplete", input);
	}
	public void onTouch(String txt)
	{
		if(loggingEnabled)Log.i(tag, "onTouch : " + txt);
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "onTouch", txt);
	}
	
	/**
	 * The text is kept in textFromUnity so the UI-thread task can read it. If both fields exist,
	 * the older hidden field takes priority over the _NEW field.
	 */
	public void _SetText(final String textStr)
	{
		textFromUnity = textStr;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run()
		{
			if(loggingEnabled)Log.i(tag, "keyboard set Text : " + textFromUnity);
			if(mainText != null)
				mainText.SetTextByUnity(textFromUnity);
			else if(mainTextNEW != null)
				mainTextNEW.SetTextByUnity(textFromUnity);
			else
				Log.e(tag, "mainText null");
		}});
	}
	
	/**
	 * Injects a key press and release as if typed. Instrumentation's synchronous key send waits
	 * for the event and can't be called on the main thread, so it runs on a new thread. Failures
	 * are only logged, and only when logging is enabled.
	 */
	public static void simulateKey(final int KeyCode) {
	    new Thread() {
	        public void run() {
	            try {
	            	if(loggingEnabled)Log.i("simulateKey","keycode : " + KeyCode);
	                Instrumentation inst = new Instrumentation();
	                inst.sendKeyDownUpSync(KeyCode);
	            } catch (Exception e) {
	            	if(loggingEnabled)Log.e("Exception when sendKeyDownUpSync", e.toString());
	            }
	        }
	    }.start();
	}
	
	String textFromUnity;
	
	/**
	 * Only the older hidden field has its composition cleared here; when that field is absent, an
	 * error is logged and nothing else happens.
	 */
	public void _ClearComposition()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run()
		{
			if(loggingEnabled)Log.i(tag, "ClearComposition");
			if(mainText != null)
				mainText.ClearComposition();
			else
				Log.e(tag, "mainText null");
		}});
	}
	
	/**
	 * Stores the context for later view creation and IME lookups; the fullscreen-flag check only
	 * affects logging.
	 */
	public void setContext(Context context) {
		if(loggingEnabled)Log.i(tag, "on");
		_context = context;
		if((UnityPlayer.currentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
		{
			if(loggingEnabled)Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN", "true");
			else if(loggingEnabled)Log.i("UnityPlayer LayoutParams.FLAG_FULLSCREEN", "false");
		}
	}

	void PluginToUnitySendMessage(){
		UnityPlayer.UnitySendMessage("GameObjectName", "CallFunctionName", "Message is Txt... Called PluginToUnitySendMessage");
	}

	/**
	 * Looks up the input method service on each call; this throws if _context was never set by
	 * Init.
	 */
	InputMethodManager IMM()
	{
		return (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	boolean CheckIMM()
	{
		if (IMM()==null) {
			if(loggingEnabled)Log.e(tag, "No imm");
			return false;
		}
		return true;
	}
	
	/**
	 * OK button handler: sends the box's text to Unity through onFullTextComplete, then closes the
	 * box, or with keepKeyboardOn set empties it for the next entry.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			instance().onFullTextComplete(fullResizeText.getText().toString());
			if(!keepKeyboardOn)
			{
				EditTextClose();
			}
			else if(fullResizeText!=null)
			{
				fullResizeText.setText("");
			}
		}
	};
	
	boolean isOpened = false;
	
	int fullResizedLayoutChangedNum = 0;
	/**
	 * Builds the visible box and OK button. The old input is removed first, and that removal's
	 * work is posted to the UI thread before the build task. The old layout is therefore torn
	 * down, and its references nulled, before the new views are assigned to the same fields.
	 */
	public void OpenFullResize(final String text, final int keyboardType, final boolean multiline,final String textPlaceholder)
	{
		class TextViewTask implements Runnable
		{
			String text;
			int keyboardType = 0;
			String textPlaceholder = "";
			TextViewTask(String text, int keyboardType, boolean multiline,String textPlaceholder)
			{
				this.text = text;
				this.keyboardType = keyboardType;
				this.textPlaceholder = textPlaceholder;
			}
			
			@Override
			public void run() {
				
				// In fullScreen the row is pinned to the top edge, and otherwise to the bottom
				// edge; the box is aligned left and the button right.
				int gravity = fullScreen ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				layoutParams.addRule(gravity);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		        localRelativeLayout = new RelativeLayout(_context);
				
				// change IME of the box based on the control type
				fullResizeText = new EditText_FullResize
				(
						_context,
						keyboardType,
						text
				);
				fullResizeText.setText(text);
				fullResizeText.setFocusableInTouchMode(true);
				fullResizeText.setInputType(keyboardType);
				fullResizeText.setWillNotDraw(false);
				fullResizeText.setCursorVisible(true);
				fullResizeText.setTextColor(Color.BLACK);
				fullResizeText.setBackgroundResource(android.R.drawable.edit_text);
				EditText_FullResize.setCursorDrawableColor(fullResizeText,Color.BLACK);
		        fullResizeText.setLayoutParams(layoutParams);
		        
		        localRelativeLayout.addView(fullResizeText);
		        
		        button = new Button(_context);
		        button.setTransformationMethod(null);
		        // The platform's OK string goes through capitalize, so "OK" becomes "Ok".
		        button.setText(capitalize(_context.getString(android.R.string.ok)));
		        button.setTextColor(Color.BLACK);
		        button.setBackgroundResource(android.R.drawable.btn_default);
		        button.setMinimumWidth(10);
		        button.setWidth(50);
		        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		        rp.addRule(gravity);
		        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        button.setLayoutParams(rp);
		        button.setOnClickListener(mClickListener);
		        
		        localRelativeLayout.addView(button);
		        
		        // Asks the window to show the IME when a field takes focus.
		        UnityPlayer.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
				if(_context != null && _context.getResources() != null)
				{
					DisplayMetrics dsm = _context.getResources().getDisplayMetrics();
					if(dsm != null)
					{
						float displayH = dsm.heightPixels;
						float displayW = dsm.widthPixels;
						// target is the longer display side in landscape and the shorter one
						// otherwise. On a 1080 by 2340 display, landscape gives 2340, a 1872-pixel
						// box and a 468-pixel button; portrait gives 1080, 864 and 216.
						float target = GetOrientation() == Configuration.ORIENTATION_LANDSCAPE ? displayH > displayW ? displayH : displayW
							:
							displayH < displayW ? displayH : displayW
						;
						int widthText = (int) (0.8f * target);
						if(loggingEnabled)Log.i("OpenFullKeyboard", "widthText : " + widthText);
						boxWidth = widthText;
						fullResizeText.setWidth(widthText);
						int widthButton = (int) (0.2f * target);
						if(loggingEnabled)Log.i("OpenFullKeyboard", "widthButton : " + widthButton);
						button.setWidth(widthButton);
					}
				}
				// In fullScreen the row stays laid out and focused but fully transparent, so the
				// keyboard still types into the box while the box is not seen.
				if(fullScreen)
				{
					setAlphaForView(fullResizeText, 0.0f);
					setAlphaForView(button, 0.0f);
				}
				else
				{
					setAlphaForView(fullResizeText, 1.0f);
					setAlphaForView(button, 1.0f);
				}
		        
		        ViewGroup.LayoutParams contentParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // the RelativeLayout width and height
		        // Overlays the row on the activity's content at full width, only as tall as the
		        // row needs.
		        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout,contentParams);
		        fullResizeText.requestFocus();
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; EditTextClose
				// does that with hideSoftInputFromWindow.
				IMM().toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		   }
		}

		fullResizedLayoutChangedNum = 0;
		if(loggingEnabled)Log.i(tag, "KeyboardActivity OpenFullKeyboard on");
		removeEditTextView();
		
		UnityPlayer.currentActivity.runOnUiThread(new TextViewTask(text, keyboardType, multiline, textPlaceholder));
		
		// Marks the next nonzero keyboard height seen by the layout listener as the first one
		// after this open.
		first = true;
	}
	/**
	 * The empty string is returned unchanged; "a" becomes "A" and "hELLO" becomes "Hello". A null
	 * argument throws.
	 */
	public static String capitalize(String s) {
		if (s.length() > 0) {
			return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
	    }
	    return s;
	}
	
	/**
	 * Older hidden path: a 1 by 1, transparent, non-drawing field receives the IME input.
	 * InitComposition is called on any previous field before the removal is requested.
	 */
	public void OpenHiddenKeyboard(final String text, final int keyboardType, final boolean multiline,final String textPlaceholder)
	{
		class TextViewTask implements Runnable
		{
			String text;
			int keyboardType = 0;
			
			TextViewTask(String text, int keyboardType, boolean multiline,String textPlaceholder)
			{
				this.text = text;
				this.keyboardType = keyboardType;
			}
			
			@Override
			public void run() {
		        // adjustResize puts the field at the bottom edge; otherwise it goes at the top.
		        int gravity = adjustResize ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
				
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				
				params1.addRule(gravity);
		        localRelativeLayout = new RelativeLayout(_context);
				
				// change IME of the hidden field based on the control type
				mainText = new EditText_Hidden
				(
						_context,
						keyboardType
				);
		        mainText.setCursorVisible(false);
		        
		        mainText.SetTextByUnity(text);
		        
		        mainText.setHeight(1);
				mainText.setWidth(1);
				mainText.setWillNotDraw(true);
		        setAlphaForView(mainText, 0.0f);

		        mainText.setLayoutParams(params1);
		        
		        localRelativeLayout.addView(mainText);
				
		        ViewGroup.LayoutParams contentParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // the RelativeLayout width and height
		        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout,contentParams);

	        	if(loggingEnabled)Log.i(tag,"end");

				// Focus and the keyboard are requested only when the input method service is
				// available.
				if(CheckIMM())
				{
					mainText.requestFocus();
			        IMM().showSoftInput(mainText, 0);
				}
		   }
		}

		if(loggingEnabled)Log.i(tag, "CustomKeyboardActivity OpenHiddenKeyboard on");
		if(mainText != null)
			mainText.InitComposition();
		removeEditTextView();
		
		UnityPlayer.currentActivity.runOnUiThread(new TextViewTask(text, keyboardType, multiline, textPlaceholder));
	}

	/**
	 * Holds the view at a fixed opacity with a zero-length animation that keeps its end state. The
	 * view stays laid out and can keep focus even at 0.
	 */
	static void setAlphaForView(View v, float alpha) {
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

    /**
     * True when any path has an open input: either helper, or one of this class's three field
     * references.
     */
    public static synchronized boolean IsOpen()
    {
    	boolean open = KeyboardFullPan.IsOpen() || KeyboardHidden_4.IsOpen() || isOpen();
    	if(loggingEnabled)Log.i("KeyboardActivity", "IsOpen" + open);
    	return open;
    }

    static boolean isOpen()
    {
		// The older hidden field, the hidden _NEW field and the resizing box count here.
		return instance().mainText != null || instance().mainTextNEW != null || instance().fullResizeText != null ;
    }
	
	/**
	 * The helpers' done calls come first. Then at most one of this class's fields gets
	 * IME_ACTION_DONE, the resizing box before the _NEW field; the older hidden field is not sent
	 * the action here.
	 */
	public void DoneByUnity()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run()
		{
			// Each open field finishes as its keyboard's Done key would finish it.
			KeyboardFullPan.done();
			KeyboardHidden_4.done();
			if(fullResizeText != null)
				fullResizeText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			else if(mainTextNEW != null)
				mainTextNEW.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}});
	}
	/**
	 * When the call stack contains UnityPlayer.nativePause, this returns without closing or
	 * notifying, so an open input survives the app pausing. While searching, each stack frame is
	 * also printed to standard output.
	 */
	public void removeEditTextView()
	{
		final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for(StackTraceElement ele : elements){
		    System.out.println(ele);
		    if(ele.toString().contains("com.unity3d.player.UnityPlayer.nativePause"))
		    {
		    	if(loggingEnabled)Log.i(tag, "contains (com.unity3d.player.UnityPlayer.nativePause)");
		    	return;
			}
		}
		// Unity is told before the views go. The helper closes are called directly on this thread,
		// while EditTextClose posts its work to the UI thread.
		UnityPlayer.UnitySendMessage("KeyboardMessageReceiver", "OnKeyboardClosed", "");
		if(loggingEnabled)Log.i(tag, "removeEditTextView");
		KeyboardFullPan.close();
		KeyboardHidden_4.close();
		EditTextClose();
	}
	
	public void removeEditTextView_NoCheckingStack()
	{
		if(loggingEnabled)Log.i(tag, "removeEditTextView_NoCheckingStack");
		KeyboardFullPan.close();
		KeyboardHidden_4.close();
		EditTextClose();
	}


	/**
	 * Does nothing when no layout was added. Otherwise the UI-thread task clears the older field's
	 * text, hides the IME for each field still set, removes the layout from its parent and nulls
	 * all four references, which makes isOpen return false.
	 */
	public void EditTextClose()
	{
		if(localRelativeLayout != null)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run()
			{
				if(CheckIMM())
				{
					if(mainText != null )
					{
						mainText.ClearText();
						if(loggingEnabled)Log.i(tag, "hideSoftInputFromWindow maintext");
						IMM().hideSoftInputFromWindow(mainText.getWindowToken(), 0);
					}
					if(mainTextNEW != null )
					{
						if(loggingEnabled)Log.i(tag, "hideSoftInputFromWindow mainTextNEW");
						IMM().hideSoftInputFromWindow(mainTextNEW.getWindowToken(), 0);
					}
					if(fullResizeText != null )
					{
						if(loggingEnabled)Log.i(tag, "hideSoftInputFromWindow fullResizeText");
						IMM().hideSoftInputFromWindow(fullResizeText.getWindowToken(), 0);
					}
				}
				if(localRelativeLayout != null)
				{
					// A layout that was never attached has no parent and is simply dropped.
					if(localRelativeLayout.getParent()!=null)
						((ViewManager)localRelativeLayout.getParent()).removeView(localRelativeLayout);
				}
				localRelativeLayout = null;
				mainText = null;
				mainTextNEW = null;
				fullResizeText = null;
			}});
		}
		else
		{
			if(loggingEnabled)Log.i(tag, "no EditTextView to remove" );
		}
	}
	public static synchronized void ClearText()
	{
		instance().clearText();
	}
	/**
	 * Empties the _NEW field on the UI thread and the Unity 4 helper right away; the older hidden
	 * field is not touched.
	 */
	public void clearText()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { public void run()
		{
			if(mainTextNEW != null )
			{
				mainTextNEW.ClearText();
			}
		}});
		KeyboardHidden_4.clearText();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(loggingEnabled)Log.i(tag, String.valueOf(keyCode));
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Forwards the change to KeyboardFullPan and resizes the visible box for the new orientation;
	 * the switch only logs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);        

	    int orientation = newConfig.orientation; 

	    if(loggingEnabled)Log.i("onConfigurationChanged", "Configuration : " + orientation);

	    KeyboardFullPan.onConfigurationChanged(newConfig);

	    UpdateWidth(orientation);

	    switch (orientation) {

	        case Configuration.ORIENTATION_LANDSCAPE:
			if(loggingEnabled)Log.i("onConfigurationChanged", "Configuration.ORIENTATION_LANDSCAPE");

			break;

	        case Configuration.ORIENTATION_PORTRAIT:
			if(loggingEnabled)Log.i("onConfigurationChanged", "Configuration.ORIENTATION_PORTRAIT");
			break;
	    }
	}
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
	/**
	 * Removes any earlier listener before adding a new one, so repeated Open calls don't stack
	 * listeners on the content view.
	 */
	public void setListenerToRootView(){
	    final View activityRootView = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);

	    if(onGlobalLayoutListener != null)
	    	activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	    onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

	        @Override
	        public void onGlobalLayout(){
	            Rect r = new Rect();    

	            //r will be populated with the coordinates of your view that area still visible.
	            activityRootView.getWindowVisibleDisplayFrame(r);

	            // This is the height the window does not show: root height minus visible frame
	            // height. For example, a 2340-pixel root with 1500 pixels visible gives 840. The
	            // value is sent on every layout pass, zero included.
	            final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
	            if (loggingEnabled)Log.d("Keyboard Size", "Size: " + heightDiff);
				UpdateKeyboardHeight(String.valueOf(heightDiff));

	            if(heightDiff > 0 && first)
	            {
	            	first = false;
	            }

            	if(fullResizeText != null)
            	{
	        		int[] location = new int[2];
	    			fullResizeText.getLocationOnScreen(location);
	            	// Records the box's screen y only while posY is still negative, so only its
	            	// first measured position is kept.
	            	if(posY < 0)
	            	{
	            		posY = location[1];
	            	}
            	}
	            if (loggingEnabled)Log.i("setListenerToRootView", "onGlobalLayout");
	        }
	    };

	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	/**
	 * True from OpenFullResize until a layout pass reports a positive keyboard height.
	 */
	boolean first = true;
	/**
	 * Screen y of the resizing box at its first layout after posY was negative; it starts at -1.
	 */
	int posY = -1;

	/**
	 * Acts only while the resizing box, its button and the layout all exist, and uses the same
	 * 80/20 split as OpenFullResize. In fullScreen, landscape hides the row and any other
	 * orientation shows it.
	 */
	public void UpdateWidth(int orientation)
	{
		if(localRelativeLayout == null || fullResizeText==null || button==null)
			return;
		if(_context != null && _context.getResources() != null)
		{

			DisplayMetrics dsm = _context.getResources().getDisplayMetrics();
			if(dsm != null)
			{
				float displayH = dsm.heightPixels;
				float displayW = dsm.widthPixels;
				float target = GetOrientation() == Configuration.ORIENTATION_LANDSCAPE ? displayH > displayW ? displayH : displayW
					:
					displayH < displayW ? displayH : displayW
				;
				int widthText = (int) (0.8f * target);
				if(loggingEnabled)Log.i("OpenFullKeyboard", "UpdateWidth  widthText : " + widthText);
				boxWidth = widthText;
				fullResizeText.setWidth(widthText);
				int widthButton = (int) (0.2f * target);
				if(loggingEnabled)Log.i("OpenFullKeyboard", "UpdateWidth widthButton : " + widthButton);

				button.setMinimumWidth(10);
				button.setWidth(widthButton);
			}
		}
		if(fullScreen)
		{
			if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				setAlphaForView(fullResizeText,0);
				setAlphaForView(button,0);
			}
			else
			{
				setAlphaForView(fullResizeText,1);
				setAlphaForView(button,1);
			}
		}
	}

	/**
	 * Hidden path used by Open on builds that are not version 4. Unlike the older path, it keeps
	 * the field's wrap-content size and passes the initial text to the constructor as well as to
	 * SetTextByUnity.
	 */
	public void OpenHiddenKeyboard_NEW(final String text, final int keyboardType, final boolean multiline,final String textPlaceholder)
	{
		class TextViewTask implements Runnable
		{
			String text;
			int keyboardType = 0;
			
			TextViewTask(String text, int keyboardType, boolean multiline,String textPlaceholder)
			{
				this.text = text;
				this.keyboardType = keyboardType;
			}
			
			@Override
			public void run() {
		        int gravity;
				if(adjustResize)
				{
					Log.i(tag,"KeyboardActivity.adjustResize");
					gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
				}
				else
					gravity = RelativeLayout.ALIGN_PARENT_TOP;
				
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params1.addRule(gravity);
		        localRelativeLayout = new RelativeLayout(_context);
				
				// change IME of the hidden field based on the control type
				mainTextNEW = new EditText_Hidden_NEW
				(
						_context,
						keyboardType,
						text
				);
		        mainTextNEW.setCursorVisible(false);
		        mainTextNEW.SetTextByUnity(text);
		        
				mainTextNEW.setWillNotDraw(true);
		        setAlphaForView(mainTextNEW, 0.0f);

		        mainTextNEW.setLayoutParams(params1);
		        
		        localRelativeLayout.addView(mainTextNEW);
				
		        ViewGroup.LayoutParams contentParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  // the RelativeLayout width and height
		        UnityPlayer.currentActivity.getWindow().addContentView(localRelativeLayout,contentParams);

	        	if(loggingEnabled)Log.i(tag,"end");
	        	if(CheckIMM())
	        	{
	        		mainTextNEW.requestFocus();
	    	        IMM().showSoftInput(mainTextNEW, 0);
	        	}
		   }
		}

		if(loggingEnabled)Log.i(tag, "CustomKeyboardActivity OpenHiddenKeyboard on");
		// The removal is posted before the build, so the old layout's teardown runs first and
		// cannot null the new field.
		removeEditTextView();
		
		UnityPlayer.currentActivity.runOnUiThread(new TextViewTask(text, keyboardType, multiline, textPlaceholder));
	}
}
