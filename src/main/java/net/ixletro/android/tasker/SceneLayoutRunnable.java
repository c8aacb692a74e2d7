/*
 * Runnable that moves the activity's scene view to the captured x and y.
 */
package net.ixletro.android.tasker;

final class SceneLayoutRunnable implements Runnable {

	final SceneActivity activity;
	final int x, y;

	SceneLayoutRunnable(final SceneActivity a, int x, int y) {
		activity = a;
		this.x = x;
		this.y = y;
	}

	public final void run() {
		activity.sceneView.setPosition(x, y);
	}
}
