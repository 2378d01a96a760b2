package com.MineRio.softInput;

import android.text.TextWatcher;

/**
 * Follows the text of a keyboard dialog and learns how the entry ended.
 */
public interface KBInputListener extends TextWatcher
{
	void onTextCompleted(boolean pressedActionButton);
}
