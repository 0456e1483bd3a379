/*
 * A touch listener that drags a view by setting its start and top margins, and treats a touch with
 * no movement as a click. ACTION_DOWN records the view's position and the raw finger point. Each
 * move adds the finger's travel to that start, and it returns true so it consumes every event.
 */
package com.calvenia.uikit.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DragHelper implements View.OnTouchListener {
	
	public boolean dragging;
	public int startLeft, startTop;
	public float downRawX, downRawY;

	public DragHelper() {
		
	}

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startLeft = view.getLeft();
				startTop = view.getTop();
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float distanceX = event.getRawX() - downRawX;
				float distanceY = event.getRawY() - downRawY;
				// Any non-zero travel starts a drag, so even one pixel of movement means ACTION_UP
				// will not click.
				if (!dragging && (distanceX * distanceX + distanceY * distanceY) > 0) {
					dragging = true;
				}
				if (dragging) {
					float newX = startLeft + distanceX;
					float newY = startTop + distanceY;

					// The parent must give the view MarginLayoutParams, or this cast throws.
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					layoutParams.setMarginStart((int)newX);
					layoutParams.topMargin =(int) newY;
					view.setLayoutParams(layoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					view.performClick();
				}
				dragging = false;
				break;
		}
		return true;
    }
}
