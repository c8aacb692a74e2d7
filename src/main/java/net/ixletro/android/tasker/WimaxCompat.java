package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The WiMAX radio of devices that have one. Its manager is a vendor system service, not part of
 * the SDK, so it is fetched by name from the application context and its state getter is found
 * by reflection. Both are looked up once per process.
 */
public final class WimaxCompat
{
	private static final String[] SERVICE_NAMES = { "WiMax", "wimax" };

	private static boolean lookedUp = false;
	private static Object manager = null;
	private static Method getStateMethod = null;
	private static Method setEnabledMethod = null;

	private static synchronized void lookUp()
	{
		if (!lookedUp)
		{
			lookedUp = true;
			Context context = null;
			Class activityThread = ReflectionMirror.classForName("android.app.ActivityThread");
			if (activityThread != null)
				context = (Context) ReflectionMirror.invokeMethod(ReflectionMirror.findPublicMethod(activityThread, "currentApplication"), null);
			if (context == null)
				Logger.warn("WimaxCompat", "no application context");
			else
			{
				for (int i = 0; i < SERVICE_NAMES.length && manager == null; i++)
					manager = context.getSystemService(SERVICE_NAMES[i]);
				if (manager != null)
				{
					getStateMethod = ReflectionMirror.findPublicMethod(manager.getClass(), "getWimaxState");
					setEnabledMethod = ReflectionMirror.findPublicMethodWithTypes(manager.getClass(), "setWimaxEnabled", new Class[] { boolean.class });
				}
			}
		}
	}

	public static boolean isAvailable()
	{
		lookUp();
		return getStateMethod != null;
	}

	/**
	 * The manager's state, numbered like Wi-Fi's: 0 disabling, 1 disabled, 2 enabling,
	 * 3 enabled, 4 unknown. 0 also when the call fails.
	 */
	public static int getState()
	{
		lookUp();
		return ((Integer) ReflectionMirror.invokeMethod(getStateMethod, manager, 1)).intValue();
	}

	/**
	 * Switches the radio on or off through the manager's setter; false when it has none or the
	 * setter reports failure.
	 */
	public static boolean setEnabled(boolean on)
	{
		lookUp();
		if (setEnabledMethod == null)
			return false;
		Object result = ReflectionMirror.invokeMethod(setEnabledMethod, manager, -1, Boolean.valueOf(on));
		return (result instanceof Boolean) ? ((Boolean) result).booleanValue() : setEnabledMethod.getReturnType() == void.class;
	}
}
