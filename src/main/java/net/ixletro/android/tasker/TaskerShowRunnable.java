/*
 * Performs the deferred step of a TaskerDelayedAction, calling showPosition with that action's
 * position and animate flag.
 */
package net.ixletro.android.tasker;

final class TaskerShowRunnable implements Runnable {
	final TaskerDelayedAction owner;
	TaskerShowRunnable(TaskerDelayedAction owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.tasker.showPosition(owner.position, owner.animate);
	}
}
