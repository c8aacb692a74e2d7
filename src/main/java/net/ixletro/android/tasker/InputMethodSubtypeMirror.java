/*
 * Reads mode, locale and display name from InputMethodSubtype objects passed as plain Object; the
 * class is resolved by name, so none of its types appear in signatures. init looks up the three
 * methods on SDK 11 or later, and each wrapper casts the reflected result to String. isAvailable
 * checks only getModeMethod, so it says nothing about the locale and display-name lookups.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Method;

public final class InputMethodSubtypeMirror
{
	public static String getMode (Object ims)
	{
		return (String)ReflectionMirror.invokeMethod (getModeMethod,
				ims, 
				2);
	}

	public static String getLocale (Object ims)
	{
		return (String)ReflectionMirror.invokeMethod (getLocaleMethod,
				ims, 
				2);
	}
	
	public static String getDisplayName 	(Object ims, Context context, String packageName, ApplicationInfo appInfo)
	{
		// The arguments go in the order Context, package name, ApplicationInfo, matching the
		// parameter list given to the lookup in init.
		return (String)ReflectionMirror.invokeMethod (getDisplayNameMethod,
				ims, 
				2,
				context, packageName, appInfo);
	}
	
	private static Method getModeMethod = null;
	private static Method getLocaleMethod = null;
	private static Method getDisplayNameMethod = null;
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 11)
		{
			Class ims = ReflectionMirror.classForName ("android.view.inputmethod.InputMethodSubtype");
			
			getModeMethod = ReflectionMirror.findPublicMethod (ims,
					"getMode");

			getLocaleMethod = ReflectionMirror.findPublicMethod (ims,
					"getLocale");

			getDisplayNameMethod = ReflectionMirror.findPublicMethodWithTypes (ims,
					"getDisplayName",
					new Class [] { Context.class, String.class , ApplicationInfo.class });

		}
	}

	public static boolean isAvailable()
	{
		return (getModeMethod != null);
	}
}
