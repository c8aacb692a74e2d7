/*
 * When the animation it drives finishes, calls setCollapsed(false) on its Tasker.
 */
package net.ixletro.android.tasker;

final class TaskerCollapseAnimation extends AnimationHelper {
	final Tasker tasker;

	TaskerCollapseAnimation(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final void onAnimationDone() {
		tasker.setCollapsed(false);
	}
		
}
