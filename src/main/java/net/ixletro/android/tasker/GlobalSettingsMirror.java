/*
 * Reads integer and string values from android.provider.Settings$Global through its static getInt
 * and getString methods, found by reflection on SDK 17 or later. initialize runs the lookup once,
 * guarded by the initialized flag, and returns whether getInt was found. The getters pass the
 * resolved class object as the call target because both methods are static.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;

import java.lang.reflect.Method;

public final class GlobalSettingsMirror
{

	public static Integer getGlobalInt (ContentResolver cr, String name)
	{
		return (Integer)ReflectionMirror.invokeMethod (getIntMethod, 
				settingsClass,
				1,
				cr, name);
	}

	public static String getGlobalString (ContentResolver cr, String name)
	{
		return (String)ReflectionMirror.invokeMethod (getStringMethod, 
				settingsClass,
				2,
				cr, name);
	}


	public static boolean initialize()
	{
		if (!initialized)
		{
			if (TaskerUtils.getSdkVersion() >= 17)
			{
				settingsClass = ReflectionMirror.classForName ("android.provider.Settings$Global");

				if (settingsClass != null)
				{
					getIntMethod = 
						ReflectionMirror.findPublicMethodWithTypes (settingsClass, 
								"getInt", 
								new Class [] { ContentResolver.class, String.class });
					
					getStringMethod = 
						ReflectionMirror.findPublicMethodWithTypes (settingsClass, 
								"getString", 
								new Class [] { ContentResolver.class, String.class });
				}
			}

			// Set even when the version is too low or the class is missing, so later calls return
			// the cached result without searching again.
			initialized = true;
		}

		// Only getIntMethod is tested, so a true result does not show that getStringMethod was
		// found.
		return getIntMethod != null;
	}
	
	private static Method getIntMethod = null;
	private static Method getStringMethod = null;
	
	private static boolean initialized = false;
	private static Class settingsClass = null;
}
