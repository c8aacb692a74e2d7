/*
 * When the hide animation ends, sets panelView to GONE, so the panel takes no layout space and
 * receives no touches.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TaskerHidePanelAnimation extends AnimationHelper {

	final Tasker tasker;

	TaskerHidePanelAnimation(Tasker tasker) {
		this.tasker = tasker;
	}
	
	@Override
	public final void onAnimationDone() {
		tasker.panelView.setVisibility(View.GONE);
	}
	
}
