package com.MineRio.softInput;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side for the tests and the example: Android starts the manifest's launcher activity,
 * the game calls Init, and the messages that reach the Unity stand-in are read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSide
{
	ActivityController<? extends Activity> controller;
	KeyboardActivity activity;

	@Before
	public void startLikeAndroid() throws Exception
	{
		KeyboardActivity.SetHideInput(false);
		KeyboardActivity.SetFullScreen(false);
		KeyboardActivity.SetSoftInputMode(false);
		KeyboardActivity.KeepKeyboardOn(false);
		KeyboardActivity.SetNeverEditTextOnTop(false);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.MineRio.softInput");
		controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		activity = (KeyboardActivity) controller.get();
		KeyboardActivity.Init(activity, 0, 0);
	}

	@After
	public void closeAll()
	{
		KeyboardActivity.CloseInCode();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types as the keyboard does: commits the text at the field's cursor. */
	static void type(TextView field, String text)
	{
		field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	/** Calls as the game's scripts do: from the game's own thread, not Android's UI thread. */
	static void fromGameThread(Runnable call) throws InterruptedException
	{
		Thread game = new Thread(call);
		game.start();
		game.join();
	}

	static void back(View field)
	{
		field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void enter(View field)
	{
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The alpha that KeyboardActivity.setAlphaForView gave the view. */
	static float alpha(View view)
	{
		Transformation t = new Transformation();
		view.getAnimation().getTransformation(0, t);
		return t.getAlpha();
	}

	/** Each message sent to Unity as "method(text)", keyboard heights left out. */
	static List<String> sent()
	{
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
			if (!item.msg.contains(".UpdateKeyboardHeight("))
				sent.add(item.msg.substring(item.msg.indexOf('.') + 1));
		return sent;
	}
}
