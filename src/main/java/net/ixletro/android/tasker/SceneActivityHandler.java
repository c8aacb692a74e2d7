/*
 * Handler that registers the activity's scene name with ContentRegistry on message code 1 and
 * ignores all other codes.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class SceneActivityHandler extends Handler {

	final SceneActivity activity;

	SceneActivityHandler(final SceneActivity a) {
		activity = a;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1)
			ContentRegistry.register(activity, activity.sceneName);
	}
}
