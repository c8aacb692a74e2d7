/*
 * When the animation finishes, posts a TaskerShowRunnable to the Tasker's handler with a 100 ms
 * delay. That runnable then calls showPosition with the stored position and animate flag.
 */
package net.ixletro.android.tasker;

final class TaskerDelayedAction extends AnimationHelper {
	final Tasker tasker;
	final int position;
	final boolean animate;
	
	TaskerDelayedAction(Tasker tasker, int position, boolean animate) {
		this.tasker = tasker;
		this.position = position;
		this.animate = animate;
	}

	@Override
	public final void onAnimationDone() {
		tasker.handler.postDelayed(new TaskerShowRunnable(this), 100);
	}
}
