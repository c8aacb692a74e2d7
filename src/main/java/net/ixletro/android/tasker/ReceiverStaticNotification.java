package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for a click on one of the app's own notifications (event 2000, action
 * net.ixletro.android.tasker.NOTORUM). The monitor switches the component on while a profile
 * uses the event (EventSpecs.getReceiverClassName) and gets each broadcast.
 */
public class ReceiverStaticNotification extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("ReceiverStaticNotification", "receive: " + intent.getAction());
		MonitorService.handleIntent(context, intent, -1);
	}
}
