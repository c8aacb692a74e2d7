package net.ixletro.android.tasker;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device administrator, which the user activates so that the lock action (code 16) may
 * lock the screen. Activation is asked for with this component (ActionEdit).
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver
{
	public static ComponentName getComponent(Context context)
	{
		return new ComponentName(context, MyDeviceAdminReceiver.class);
	}

	/**
	 * Whether the user has activated this receiver as a device administrator. False where the
	 * device policy service can't be reached.
	 */
	public static boolean isAdmin(Context context)
	{
		return DevicePolicyMirror.isAvailable() && DevicePolicyMirror.isAdminActive(context, getComponent(context));
	}
}
