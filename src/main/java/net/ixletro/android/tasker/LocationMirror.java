package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Static location provider switches of Settings.Secure, looked up only on SDK 8 and above.
 * Settings.Secure.class is the call target because the methods are static.
 */
public final class LocationMirror
{
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 8)
		{
			isLocationProviderEnabledMethod = ReflectionMirror.findPublicMethodWithTypes (Settings.Secure.class,
					"isLocationProviderEnabled",
					new Class [] { ContentResolver.class, String.class });

			setLocationProviderEnabledMethod = ReflectionMirror.findPublicMethodWithTypes (Settings.Secure.class,
					"setLocationProviderEnabled",
					new Class [] { ContentResolver.class, String.class, boolean.class });
		}
	}

	private static Method isLocationProviderEnabledMethod = null;
	private static Method setLocationProviderEnabledMethod = null;
}
