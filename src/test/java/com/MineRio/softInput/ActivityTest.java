/*
 * Checks the activity-wide parts of the plug-in from the game side set up in GameSide. Android's
 * start makes the launched activity the plug-in's instance, and Init's last argument picks which
 * hidden keyboard Open uses. Logging can be switched on and off, and orientation and keyboard
 * height are read from the activity's window. simulateKey injects a key press from a thread other
 * than the caller's. Each test starts from the activity GameSide launched and passed to Init with
 * version 0.
 */
package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The activity itself: start, options, orientation, keyboard height and simulated keys. */
public class ActivityTest extends GameSide
{
	@Test
	public void androidStartsThePlugInAndInitPicksTheUnityVersion()
	{
		// Before the game calls anything, instance() and UnityPlayer.currentActivity both point at
		// the activity Android launched.
		assertSame(activity, KeyboardActivity.instance());
		assertSame(activity, UnityPlayer.currentActivity);
		// With version 4 and hidden input on, Open goes to KeyboardHidden_4 rather than the hidden
		// field mainTextNEW, which stays unset.
		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.Open("abc", 1, false, "", false);
		assertTrue(KeyboardHidden_4.IsOpen());
		assertNull(activity.mainTextNEW);
	}

	@Test
	public void enableLoggingTurnsThePlugInsLogOnAndOff()
	{
		KeyboardActivity.EnableLogging(true);
		// Only lines logged while logging is on are expected: the open line appears, and the line
		// Close would log after logging is off does not.
		KeyboardActivity.Open("a", 1, false, "", false);
		KeyboardActivity.EnableLogging(false);
		KeyboardActivity.Close();
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KeyboardActivity"))
			log.add(item.msg);
		assertTrue(log.contains("CustomKeyboardActivity open"));
		assertFalse(log.contains("removeEditTextView"));
	}

	@Test
	public void orientationIsTheActivitys()
	{
		assertEquals(Configuration.ORIENTATION_PORTRAIT, KeyboardActivity.GetOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, KeyboardActivity.GetOrientation());
	}

	@Test
	public void layoutsReportTheKeyboardHeight()
	{
		KeyboardActivity.Open("a", 1, false, "", false);
		View root = activity.getWindow().getDecorView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// The keyboard covers 300 pixels of the root view.
		root.layout(0, 0, root.getWidth(), visible.height() + 300);
		// With the log cleared first, the height report is the first UnitySendMessage entry.
		ShadowLog.clear();
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("KeyboardMessageReceiver.UpdateKeyboardHeight(300)", ShadowLog.getLogsForTag("UnitySendMessage").get(0).msg);
	}

	/** Robolectric's input manager takes an injected event and delivers it nowhere: this one keeps it. */
	@Implements(InputManagerGlobal.class)
	public static class KeptInput extends ShadowInputManagerGlobal
	{
		static final List<String> events = new ArrayList<String>();

		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode)
		{
			// The cast assumes each injected event is a KeyEvent, as simulateKey sends.
			KeyEvent key = (KeyEvent) event;
			// Events are added from another thread while the test reads the list, so additions are
			// synchronized on it.
			synchronized (events)
			{
				events.add(key.getAction() + ":" + key.getKeyCode() + ":" + Thread.currentThread().getName());
			}
			return true;
		}
	}

	@Test
	@Config(shadows = KeptInput.class)
	public void simulateKeySendsKeyDownAndUpFromItsOwnThread() throws Exception
	{
		KeyboardActivity.simulateKey(KeyEvent.KEYCODE_A);
		// Polls up to 100 times at 50 ms each, about 5 seconds, until both the down and the up
		// event are kept.
		for (int wait = 0; wait < 100 && KeptInput.events.size() < 2; wait++)
			Thread.sleep(50);
		String thread = Thread.currentThread().getName();
		assertEquals(2, KeptInput.events.size());
		assertTrue(KeptInput.events.get(0).startsWith(KeyEvent.ACTION_DOWN + ":" + KeyEvent.KEYCODE_A + ":"));
		assertTrue(KeptInput.events.get(1).startsWith(KeyEvent.ACTION_UP + ":" + KeyEvent.KEYCODE_A + ":"));
		// The key down carries a thread name other than the test's own, which shows the keys are
		// sent from a separate thread.
		assertFalse(KeptInput.events.get(0).endsWith(":" + thread));
	}
}
