package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for the media buttons while the app holds them (TaskerUtils.
 * setMediaButtonGrabbed). A press goes to the monitor and, the buttons being grabbed, no further
 * receiver gets it. On API 14 and 15 the component stays enabled and setEnabled is the switch.
 */
public class ReceiverStaticMediaButton extends BroadcastReceiver
{
	private static volatile boolean enabled = false;

	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (TaskerUtils.isSdkBetween14And15() && !enabled)
			return;

		Logger.debug("ReceiverStaticMediaButton", "receive: " + intent.getAction());
		MonitorService.handleIntent(context, intent, -1);
		if (isOrderedBroadcast())
			abortBroadcast();
	}
}
