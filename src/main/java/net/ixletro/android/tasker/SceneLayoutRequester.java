/*
 * Runnable that requests a new layout of the listener's scene view, and skips it if the view is
 * null at run time.
 */
package net.ixletro.android.tasker;

final class SceneLayoutRequester implements Runnable {

	final SceneLayoutListener layoutListener;
	
	SceneLayoutRequester(final SceneLayoutListener l) {
		layoutListener = l;
	}
	
	public final void run() {
		if (layoutListener.activity.sceneView != null)
			layoutListener.activity.sceneView.requestLayout();
	}
}
