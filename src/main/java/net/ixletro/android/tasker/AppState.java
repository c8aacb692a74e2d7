package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The app's run-time state outside the stored data: the variables that are being watched for a
 * change and the wake locks taken while an event or the monitor's work is handled. Reset when
 * the app exits, so nothing of a finished session is left holding the CPU or waiting for a
 * notification.
 */
public final class AppState
{
	private static final String LOGTAG = "AppState";

	/**
	 * The wake lock names the monitor and its timers take (TimerHandler releases the same names).
	 */
	private static final String[] WAKE_LOCK_NAMES = { "M", "Tasker.UserAbsentWakelock" };

	private AppState()
	{
	}

	public static void reset(Context context)
	{
		Logger.debug(LOGTAG, "reset");

		VariableUtil.clearPending();

		for (int i = 0; i < WAKE_LOCK_NAMES.length; i++)
			ContentRegistry.releaseWakeLock(context, WAKE_LOCK_NAMES[i]);

		// the locks the content observers take on a change, until the change is handled
		for (int type = 0; type < Clock.count(); type++)
			ContentRegistry.releaseWakeLock(context, Clock.getWakeLockName(type));
	}
}
