/*
 * When the animation ends and panelIndex is zero or more, hides the placeholder, shows panelView
 * and plays moveup on it. With a negative panelIndex, nothing changes.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TaskerShowPanelAnimation extends AnimationHelper {

	final Tasker tasker;
	
	TaskerShowPanelAnimation(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final void onAnimationDone() {
		if (tasker.panelIndex >= 0) {
			tasker.placeholderView.setVisibility(View.GONE);
			tasker.panelView.setVisibility(View.VISIBLE);
			startAnimation(tasker, tasker.panelView, R.anim.moveup); 
		}		
	}
}
