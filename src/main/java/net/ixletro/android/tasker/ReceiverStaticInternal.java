package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Manifest receiver for the broadcasts that only reach a receiver declared in the manifest, such
 * as the end of boot (event 411). Boot starts the monitor and hands it the broadcast; anything
 * else goes to a running monitor.
 */
public class ReceiverStaticInternal extends BroadcastReceiver
{
	private static final String LOGTAG = "ReceiverStaticInternal";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug(LOGTAG, "receive: " + intent.getAction());
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			context.startService(new Intent(intent).setClass(context, MonitorService.class));
		// an update: the data portal's apps get the new capabilities. It may be the process's first
		// start, so the start-up duties run before the availability probes.
		else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))
		{
			Logger.init(context);
			CrashHandler.installHandler(LOGTAG);
			ReflectionMirror.initialize(context);
			ActionSpecs.refreshAvailability(context, false);
			PortalManager.reinitPackage(context);
		}
		else
			MonitorService.handleIntent(context, intent, -1);
	}
}
