package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * PackageManager.hasSystemFeature(String), looked up only on SDK 5 and above.
 */
public final class PackageManagerMirror
{
	/**
	 * False when the feature is absent and also when the method was not found, so below SDK 5
	 * every feature counts as absent.
	 */
	public static boolean hasSystemFeature (PackageManager pm, String feature)
	{
		return ((Boolean)ReflectionMirror.invokeMethod (hasSystemFeatureMethod,
				pm,
				0,
				feature)).booleanValue();
	}

	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 5)
		{
			hasSystemFeatureMethod = ReflectionMirror.findPublicMethodWithTypes (PackageManager.class,
					"hasSystemFeature",
					new Class [] { String.class });
		}
	}

	private static Method hasSystemFeatureMethod = null;
}
