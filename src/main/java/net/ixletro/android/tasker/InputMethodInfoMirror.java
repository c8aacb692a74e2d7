/*
 * Lists the subtypes of an InputMethodInfo through getSubtypeCount and getSubtypeAt, looked up by
 * reflection on SDK 11 or later. Valid indices for getSubtypeAt run from 0 to the count less one.
 * The returned subtype objects are plain Object, read through InputMethodSubtypeMirror.
 * isAvailable needs both methods.
 */
package net.ixletro.android.tasker;

import android.view.inputmethod.InputMethodInfo;

import java.lang.reflect.Method;

public final class InputMethodInfoMirror
{
	public static int getSubtypeCount (InputMethodInfo imi)
	{
		return (Integer)ReflectionMirror.invokeMethod (getSubtypeCountMethod,
				imi);
	}
	
	public static Object getSubtypeAt (InputMethodInfo imi, int i)
	{
		return (Object)ReflectionMirror.invokeMethod (getSubtypeAtMethod,
				imi, -1,
				i);
	}
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 11)
		{
			getSubtypeAtMethod = ReflectionMirror.findPublicMethodWithTypes (InputMethodInfo.class,
					"getSubtypeAt",
					new Class [] { int.class });

			getSubtypeCountMethod = ReflectionMirror.findPublicMethod (InputMethodInfo.class,
					"getSubtypeCount");
		}
	}

	public static boolean isAvailable()
	{
		return (getSubtypeAtMethod != null)
				&& (getSubtypeCountMethod != null);
	}
	
	private static Method getSubtypeAtMethod = null;
	private static Method getSubtypeCountMethod = null;
}
