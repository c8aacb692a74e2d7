/*
 * Locks the screen and checks device-admin status through DevicePolicyManager methods found by
 * reflection. init resolves the class by name on SDK 8 or later and looks up
 * isAdminActive(ComponentName) and lockNow. Each wrapper gets the device policy service from the
 * Context; if it is null, the wrapper logs a warning and returns false, otherwise it invokes the
 * stored method. isAvailable requires both lookups.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Method;

public final class DevicePolicyMirror
{
	public static boolean lockNow (Context context)
	{
		boolean lockable = false;
		
		Object devpol = context.getSystemService (Context.DEVICE_POLICY_SERVICE);
		
		if (devpol == null)
		{
			Logger.logWarning ("Mirror", "lockNow: no service");
		}
		else
		{
			ReflectionMirror.invokeMethod (lockNowMethod, devpol);
			
			// lockable reflects only that the service existed; the reflected call's return value
			// is not examined.
			lockable = true;
		}
		
		return lockable;
	}

	public static boolean isAdminActive (Context context, ComponentName adminComponent)
	{
		boolean isActive = false;
		
		Object devpol = context.getSystemService (Context.DEVICE_POLICY_SERVICE);
		
		if (devpol == null)
		{
			Logger.logWarning ("Mirror", "isAdminActive: no service");
		}
		else
		{
			isActive = (Boolean)ReflectionMirror.invokeMethod (isAdminActiveMethod,
					devpol,
					0,
					adminComponent);
		}
		
		return isActive;
	}
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 8)
		{
			Class devPolCls = ReflectionMirror.classForName ("android.app.admin.DevicePolicyManager");
			
			isAdminActiveMethod = ReflectionMirror.findPublicMethodWithTypes (devPolCls,
					"isAdminActive",
					new Class [] { ComponentName.class } ); 

			lockNowMethod = ReflectionMirror.findPublicMethod (devPolCls,
					"lockNow");
		}
	}
	
	public static boolean isAvailable()
	{
		return (lockNowMethod != null)
				&& (isAdminActiveMethod != null);
	}
	
	private static Method lockNowMethod = null;
	private static Method isAdminActiveMethod = null;
}
