/*
 * Calls Service.setForeground(boolean) through reflection, and looks the method up only when the
 * SDK version is 4 or lower. On newer versions init leaves setForegroundMethod null, so
 * isAvailable returns false.
 */
package net.ixletro.android.tasker;

import android.app.Service;

import java.lang.reflect.Method;

public final class ForegroundServiceMirror
{
	public static void setForeground (Service service, boolean f)
	{
		ReflectionMirror.invokeMethod (setForegroundMethod,
			service, -1, f);
	}

	private static Method setForegroundMethod = null;
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() <= 4)
		{
			setForegroundMethod = ReflectionMirror.findPublicMethodWithTypes (Service.class,
					"setForeground",
					new Class [] { boolean.class });
		}
	}
	
	public static boolean isAvailable()
	{
		return (setForegroundMethod != null);
	}

}
