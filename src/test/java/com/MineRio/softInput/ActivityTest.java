package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** Job 1: the activity itself. */
public class ActivityTest extends GameSide
{
	@Test
	public void androidStartsThePlugInAndInitPicksTheUnityVersion()
	{
		assertSame(activity, KeyboardActivity.instance());
		assertSame(activity, UnityPlayer.currentActivity);
		KeyboardActivity.Init(activity, 0, 4);
		KeyboardActivity.SetHideInput(true);
		KeyboardActivity.Open("abc", 1, false, "", false);
		assertTrue(KeyboardHidden_4.IsOpen());
		assertNull(activity.mainTextNEW);
	}
}
