/*
 * Runnable that asks the captured element to request focus for its view.
 */
package net.ixletro.android.tasker;

final class SceneElementRunnable implements Runnable {

	final SceneActivity activity;
	final TaskElement element;
	
	SceneElementRunnable(final SceneActivity a, final TaskElement e) {
		activity = a;
		element = e;
	}
	
	public final void run() {
		element.requestViewFocus();
	}
}
