package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer, not Unity itself: it holds the current activity and records
 * each message meant for the game's scripts through android.util.Log, tag "UnitySendMessage",
 * as "gameObject.method(text)".
 */
public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
	}
}
