package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for the phone state broadcast (events 2, 4 and 6: off hook, idle, ringing).
 * The monitor switches the component on while a profile uses one of them
 * (EventSpecs.getReceiverClassName) and gets each broadcast.
 */
public class ReceiverStaticPhoneState extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("ReceiverStaticPhoneState", "receive: " + intent.getStringExtra("state"));
		MonitorService.handleIntent(context, intent, -1);
	}
}
