/*
 * Broadcast receiver bound to one SceneActivity. It reads the scene name from the "sn" extra. When
 * that name matches the activity's scene and the action is the HS action, it finishes the scene;
 * other actions and other scenes are only logged.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HideSceneReceiver extends BroadcastReceiver {

	final SceneActivity activity;

	HideSceneReceiver(final SceneActivity a) {
		activity = a;
	}

	public final void onReceive(Context c, Intent i) {
		String scene = i.getStringExtra("sn");
		// Calling equals on the activity's name means a missing extra (null) counts as a mismatch.
		if (activity.sceneName.equals(scene)) {
			if (i.getAction().equals("net.ixletro.android.tasker.HS"))
				activity.finishScene("stop_intent");
			else
				Logger.info("SceneActivity", "update intent, hmm, what to do ?");
		} else
			Logger.info("SceneActivity", "ignoring HIDE_SCENE for " + scene + " I'm " + activity.sceneName);
	}
}
