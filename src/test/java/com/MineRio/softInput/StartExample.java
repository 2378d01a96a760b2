package com.MineRio.softInput;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: plays the game's part once. Android starts KeyboardActivity and the game calls Init
 * (in GameSide), then Open with the text of -Dtext, IsOpen and Close, and prints what Unity got.
 * Run: mvn test -Dtest=StartExample -Dtext="your text"
 */
public class StartExample extends GameSide
{
	@Test
	public void openAndClose()
	{
		String text = System.getProperty("text", "Hello");
		System.out.println("Open(\"" + text + "\")");
		KeyboardActivity.Open(text, 1, false, "", false);
		System.out.println("IsOpen() = " + KeyboardActivity.IsOpen());
		System.out.println("Close()");
		KeyboardActivity.Close();
		idle();
		System.out.println("IsOpen() = " + KeyboardActivity.IsOpen());
		for (String message : sent())
			System.out.println("UnitySendMessage KeyboardMessageReceiver " + message);
		assertTrue(sent().contains("OnKeyboardClosed()"));
	}
}
