package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * UiModeManager (SDK 8 on) through reflection: night mode and the current mode type (normal,
 * desk, car), and whether night mode and car mode can be switched. The manager is passed as an
 * Object from getManager.
 */
public final class UiModeCompat
{
	private static Method getNightModeMethod = null;
	private static Method setNightModeMethod = null;
	private static Method getCurrentModeTypeMethod = null;
	private static Method enableCarModeMethod = null;
	private static Method disableCarModeMethod = null;

	static
	{
		Class cls = ReflectionMirror.classForName("android.app.UiModeManager");
		if (cls != null)
		{
			getNightModeMethod = ReflectionMirror.findPublicMethod(cls, "getNightMode");
			setNightModeMethod = ReflectionMirror.findPublicMethodWithTypes(cls, "setNightMode", new Class[] { int.class });
			getCurrentModeTypeMethod = ReflectionMirror.findPublicMethod(cls, "getCurrentModeType");
			enableCarModeMethod = ReflectionMirror.findPublicMethodWithTypes(cls, "enableCarMode", new Class[] { int.class });
			disableCarModeMethod = ReflectionMirror.findPublicMethodWithTypes(cls, "disableCarMode", new Class[] { int.class });
		}
	}

	public static Object getManager(Context context)
	{
		return context.getSystemService(Context.UI_MODE_SERVICE);
	}

	public static boolean hasNightMode()
	{
		return getNightModeMethod != null;
	}

	/**
	 * UiModeManager's MODE_NIGHT_ value: 0 auto, 1 no, 2 yes; 0 also when the call fails.
	 */
	public static int getNightMode(Object manager)
	{
		return ((Integer) ReflectionMirror.invokeMethod(getNightModeMethod, manager, 1)).intValue();
	}

	public static boolean hasModeType()
	{
		return getCurrentModeTypeMethod != null;
	}

	/**
	 * Configuration's UI_MODE_TYPE_ value: 1 normal, 2 desk, 3 car and so on; 0 (undefined) also
	 * when the call fails.
	 */
	public static int getModeType(Object manager)
	{
		return ((Integer) ReflectionMirror.invokeMethod(getCurrentModeTypeMethod, manager, 1)).intValue();
	}

	public static boolean canSetNightMode()
	{
		return setNightModeMethod != null;
	}

	public static boolean canSetCarMode()
	{
		return (enableCarModeMethod != null) && (disableCarModeMethod != null);
	}
}
