/*
 * When run, asks the Tasker's selector to select the position captured at construction.
 */
package net.ixletro.android.tasker;

final class TaskerPositionRunnable implements Runnable {
	final Tasker tasker;
	final int position;
	TaskerPositionRunnable(Tasker tasker, int position) {
		this.tasker = tasker;
		this.position = position;
	}

	@Override
	public final void run() {
		tasker.selector.select(position);
	}
}
