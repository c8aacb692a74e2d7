/*
 * Layout callback for a SceneActivity. On each pass it looks up the live scene and, if the scene
 * is not fixed-size, resizes it to the reported size and reapplies the window parameters. It then
 * lays out and attaches the scene, posts a relayout request to the scene view and signals
 * completion.
 */
package net.ixletro.android.tasker;

import android.view.Window;
import android.view.WindowManager;

final class SceneLayoutListener implements LayoutListener {

	final SceneActivity activity;

	SceneLayoutListener(final SceneActivity a) {
		activity = a;
	}

	public final void onLayout(int width, int height) {
		final String Tag = "SceneActivity";
		Logger.info(Tag, "onLayout: " + width + "x" + height);
		// A finishing activity, or a scene already gone from SceneManager, ends the pass early, so
		// a destroyed scene is never laid out.
		if (activity.isFinishing())
			return;

		DisplayConfig scene = SceneManager.getScene(activity.sceneName);
		if (scene == null) {
			Logger.info(Tag, "scene not present in manager, already destroyed ?");
			return;
		}

		if (!scene.isFixedSize()) {
			scene.setSize(width, height);
			// get the window type
			SceneWindowType windowType = scene.getWindowType();
			// Both full-display activity types keep their window unchanged; all other types get
			// their window attributes recomputed.
			if ((windowType != SceneWindowType.ActivityFullDisplay) && (windowType != SceneWindowType.ActivityFullDisplayNoTitle)) {
					Window window = activity.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					activity.applyWindowParams(window, scene, params);
					window.setAttributes(params);
			}
		}

		SceneManager.layoutScene(activity, scene, width, height, DisplayConfig.windowOrientation(scene.getWindowType()), SceneManager.getFlags(activity.sceneName));

		SceneManager.attach(activity, scene);

		// Posting defers requestLayout until the current message finishes, instead of requesting
		// it during this layout callback.
		if (activity.sceneView != null)
			activity.sceneView.post(new SceneLayoutRequester(this));

		scene.onLayoutComplete(activity);
	}
}
