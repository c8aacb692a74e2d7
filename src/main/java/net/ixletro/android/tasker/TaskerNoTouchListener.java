/*
 * Returns false for every touch, so the event is never consumed here and the view's normal touch
 * handling still runs.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class TaskerNoTouchListener implements View.OnTouchListener {
	
	final Tasker tasker;
	
	TaskerNoTouchListener(Tasker tasker) {
		this.tasker = tasker;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent e) {
		return false;
	}
}
