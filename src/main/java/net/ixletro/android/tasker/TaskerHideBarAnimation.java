/*
 * When the animation ends, sets barView to GONE and then starts movedown on slidingView through
 * startAnimationWithDelay.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TaskerHideBarAnimation extends AnimationHelper {

	final Tasker tasker;

	TaskerHideBarAnimation(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final void onAnimationDone() {
		tasker.barView.setVisibility(View.GONE);
		startAnimationWithDelay(tasker, tasker.slidingView, R.anim.movedown, 0, 100); 
	}
		
}
