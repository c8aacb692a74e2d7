/*
 * Scene callback that refreshes by relaunching the activity's scene through SceneLauncher with the
 * flag true.
 */
package net.ixletro.android.tasker;

final class SceneRefresher implements SceneCallback {

	final SceneActivity activity;

	SceneRefresher(final SceneActivity a) {
		activity = a;
	}

	public final void refresh() {
		SceneLauncher.launch(activity, activity.sceneName, true);
	}
}
