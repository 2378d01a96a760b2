/*
 * Connects the game's polling code to a full-screen text-input dialog that lives on the Android UI
 * thread. The static synchronized entry points delegate to one instance and queue dialog creation
 * or removal with runOnUiThread. The text callbacks and the status getters share state through
 * volatile fields. The openQueued and closeQueued flags bridge the delay before queued work runs.
 * IsOpen and done act directly on the current dialog reference from the caller's thread and are
 * not queued.
 */
package com.MineRio.softInput;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class KeyboardFullPan implements KBInputListener
{
    static final String logTag = "FullPanKeyboard";
    // Volatile: written on the UI thread and polled from the game's thread.
    private volatile Dialog_FullPan inputDialog = null;
    /**
     * Replaced by each onTextChanged and reset to empty when an open is accepted; it survives
     * close until the next open.
     */
    private volatile String lastKnownInputText = "";
    /**
     * When true, isDone is true even with the dialog still showing; only the next accepted open
     * resets it.
     */
    private volatile boolean wasActionButtonPressed = false;
    /** Set while an open, or a close, is queued for the UI thread and has not yet run. */
    private volatile boolean openQueued = false;
    private volatile boolean closeQueued = false;
    /**
     * Single eager instance behind every static method, so at most one dialog is tracked.
     */
    private static final KeyboardFullPan instance = new KeyboardFullPan();
    /**
     * Stored by each accepted open; the dialog receives type and text from doOpen's parameters
     * rather than these fields.
     */
    int keyboardType;
    String text;
    String textPlaceholder;
    boolean alert;
    private KeyboardFullPan(){}

    /**
     * The class lock orders game-side calls only; the queued UI-thread work does not hold it.
     */
    public static synchronized void open(String text,int keyboardType,boolean alert,String textPlaceholder){
        instance.doOpen(text,keyboardType,alert,textPlaceholder);
    }
    /**
     * Unlike isVisible, this is true for any non-null dialog reference, whether or not its window
     * is showing.
     */
    public static synchronized boolean IsOpen(){
        return instance.isOpen();
    }

    public static synchronized void close(){
        instance.doClose();
    }

    public static synchronized boolean isDone(){
        return instance.doIsDone();
    }
    public static synchronized boolean isCanceled(){
        return instance.doIsCanceled();
    }
    public static synchronized boolean isVisible(){
        return instance.doIsVisible();
    }
    public static synchronized String getText(){
        return instance.doGetText();
    }

    /**
     * Runs on the caller's thread and calls the dialog directly; without a dialog it does nothing.
     */
    public static synchronized void done(){
        instance.DoneByUnity();
    }

    /**
     * Forwards only the orientation, and does nothing without a dialog.
     */
    public static synchronized void onConfigurationChanged(Configuration newConfig){
        if(instance != null && instance.inputDialog != null){
            instance.inputDialog.UpdateWidth(newConfig.orientation);
        }
    }



    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Ignored while a dialog is showing and no close is queued. State is reset on the caller
     * thread, so isDone and getText start fresh before the dialog appears.
     */
    private void doOpen(final String text,final int type,final boolean alert,final String textPlaceholder) {
        // A queued close lets this open proceed, because the close runnable was posted first and
        // runs before this one.
        if(doIsVisible() && !closeQueued){
            if(KeyboardActivity.loggingEnabled){
                Log.e(logTag,"open() Already visible. Ignore.");
            }
            return;
        }
        wasActionButtonPressed = false;
        lastKnownInputText = "";
        this.keyboardType = type;
        this.text = text;
        this.alert = alert;
        this.textPlaceholder = textPlaceholder;


        // Raised before posting so isDone stays false until the dialog is actually showing.
        openQueued = true;
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                // Repeated on the UI thread so that two opens queued behind a single close create
                // only one dialog.
                if(doIsVisible()){
                    if(KeyboardActivity.loggingEnabled){
                        Log.e(logTag,"open() Already visible. Ignore.");
                    }
                    openQueued = false;
                    return;
                }

                // keyboardType and text both come from this call's captured parameters.
                inputDialog = new Dialog_FullPan(KeyboardFullPan.this.getActivity(),KeyboardFullPan.this,type,text);
                Window inputDialogWindow = inputDialog.getWindow();
                // The window fills the screen, is centered and has a transparent background.
                inputDialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
                inputDialogWindow.setGravity(Gravity.CENTER);
                inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wmlp = inputDialogWindow.getAttributes();


                inputDialog.getWindow().setAttributes(wmlp);
                inputDialog.show();
                // Lowered only after show, so the window is either queued or showing and a poll
                // never sees neither.
                openQueued = false;
            }
        });

    }
    boolean isOpen(){
        return (inputDialog != null);
    }

    private void doClose(){
        // Marks the close as pending so an open called before it runs is not rejected.
        closeQueued = true;
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                // Null when no open has run or an earlier close already cleared it.
                if(inputDialog == null){
                    if(KeyboardActivity.loggingEnabled){
                        Log.e(logTag,"close() Already closed. Ignore.");
                    }
                    closeQueued = false;
                    return;
                }

                inputDialog.removeEditTextView();
                inputDialog.dismiss();
                // With the reference cleared, isOpen and isVisible both return false.
                inputDialog = null;
                closeQueued = false;
            }
        });
    }

    private void DoneByUnity(){
        if(inputDialog != null){
            inputDialog.done();
        }
    }

    private boolean doIsVisible(){
        return inputDialog != null && inputDialog.isShowing();
    }

    /**
     * Example: right after open, openQueued is true and this is false; after close it is true. It
     * is also true before any open.
     */
    public boolean doIsDone(){
        // True whenever no dialog is showing and no open is still queued for the UI thread.
        return (!doIsVisible() && !openQueued) || wasActionButtonPressed;
    }

    /**
     * Finished without the action button, as after close or before the first open.
     */
    public boolean doIsCanceled(){
        return doIsDone() && !wasActionButtonPressed;
    }

    public String doGetText(){
        return lastKnownInputText;
    }

    public void afterTextChanged(Editable s) {
        if(KeyboardActivity.loggingEnabled) Log.i("afterTextChanged",s.toString());
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if(KeyboardActivity.loggingEnabled) Log.i("beforeTextChanged",s.toString());
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastKnownInputText = s.toString();
        if(KeyboardActivity.loggingEnabled) Log.i("onTextChanged",s.toString());
    }

    public void onTextCompleted(boolean pressedActionButton) {
        if(KeyboardActivity.loggingEnabled) Log.d("onTextCompleted","onTextCompleted("+pressedActionButton+")");
        // A later false overwrites an earlier true.
        wasActionButtonPressed = pressedActionButton;
    }
}
