package com.MineRio.softInput;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards every touch on the dialog layout to KeyboardActivity as one string, with one record per
 * pointer.
 */
public class DialogTouchListener implements View.OnTouchListener
{
	/**
	 * Holds the Touch of each pointer id, so later events of a pointer carry on from it.
	 */
	Map<Integer, Touch> mapTouch = new HashMap<Integer, Touch>();

	final static int MAX_DURATION = 500; // Maximum ms between clickCount
											// increment

	public boolean onTouch(View v, MotionEvent event)
	{
		List<Touch> touches = new ArrayList<Touch>();
		Touch touch;
		int action = event.getAction();
		int cnt = event.getPointerCount();

		// The phase comes from the event's action, so every pointer in one event gets the same
		// phase.
		for (int i = 0; i < cnt; i++)
		{
			int id = event.getPointerId(i);
			touch = mapTouch.containsKey(id) ? mapTouch.get(id) : new Touch();
			// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
			// finger.
			switch (action & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				touch.pointerIndex = i;
				touch.fingerId = id;
				touch.position.x = event.getX(i);
				touch.position.y = event.getY(i);
				touch.phase = TouchPhase.Began;
				touch.startTime = System.currentTimeMillis();
				touch.clickCount++;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				long ms = System.currentTimeMillis() - touch.startTime;
				touch.duration += ms;
				touch.position.x = event.getX(i);
				touch.position.y = event.getY(i);
				touch.phase = TouchPhase.Ended;
				// Past MAX_DURATION the tap streak restarts at one click.
				if (touch.duration > MAX_DURATION)
				{
					touch.clickCount = 1;
					touch.duration = ms;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				PointF position = new PointF(event.getX(i), event.getY(i));
				// Stationary only when the reported point equals the stored position exactly.
				if (touch.position.equals(position))
				{
					touch.phase = TouchPhase.Stationary;
				}
				else
				{
					touch.position = position;
					touch.phase = TouchPhase.Moved;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touch.phase = TouchPhase.Canceled;
				touch.position.x = event.getX(i);
				touch.position.y = event.getY(i);
				break;
			}
			touches.add(touch);
			mapTouch.put(id, touch);
		}

		KeyboardActivity.instance().onTouch(ListToString(touches));
		// Consumes the event so the layout keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Each touch becomes "pointerIndex,fingerId,clickCount,phase,x,y|", e.g.
	 * "0,3,1,0,120.0,45.5|". An empty list gives "".
	 */
	String ListToString(List<Touch> list)
	{
		StringBuilder buffer = new StringBuilder();
		for (Touch touch : list)
		{
			buffer.append(touch.pointerIndex + ",");
			buffer.append(touch.fingerId + ",");
			buffer.append(touch.clickCount + ",");
			buffer.append(touch.phase.getValue() + ",");
			buffer.append(touch.position.x + ",");
			buffer.append(touch.position.y);
			buffer.append('|');
		}
		return buffer.toString();
	}

	public enum TouchPhase
	{
		Began(0), // A finger touched the screen.
		Moved(1), // A finger moved on the screen.
		Stationary(2), // A finger is touching the screen but hasn't moved.
		Ended(3), // A finger was lifted from the screen. This is the final
					// phase of a touch.
		Canceled(4); // The system cancelled tracking for the touch.

		/**
		 * This value, not the ordinal, is what goes into the string.
		 */
		private final int value;

		private TouchPhase(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	class Touch
	{
		int pointerIndex = 0;
		int fingerId = 0;
		int clickCount = 0;
		TouchPhase phase = TouchPhase.Began;
		PointF position = new PointF(-999, -999);
		long startTime;
		long duration;
	}
}
