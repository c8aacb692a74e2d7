package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the activity that shows a scene the scene manager holds.
 */
public final class SceneLauncher
{
	/**
	 * Intent extra: the name of the scene to show.
	 */
	public static final String EXTRA_SCENE_NAME = "sn";

	private SceneLauncher()
	{
	}

	/**
	 * relaunch: the scene is already shown and its activity lays it out afresh.
	 */
	public static boolean launch(Context context, String sceneName, boolean relaunch)
	{
		Intent i = new Intent(context, SceneActivity.class);
		i.putExtra(EXTRA_SCENE_NAME, sceneName);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (relaunch)
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Logger.debug("SceneLauncher", "launch " + sceneName + (relaunch ? " (relaunch)" : ""));
		return TaskerUtils.startActivitySafely(context, i);
	}
}
