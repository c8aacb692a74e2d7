/*
 * Builds a plain-text ClipData and reads an item back from it through reflection. init resolves
 * android.content.ClipData by name and looks up getItemAt(int) and newPlainText(CharSequence,
 * CharSequence) only on SDK 14 or later, leaving both fields null otherwise. The two wrappers pass
 * those fields to ReflectionMirror.invokeMethod.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class ClipDataMirror
{
	// requires API 14
	
	public static Object newPlainText (CharSequence label, CharSequence text)
	{
		// newPlainText is static on ClipData, so the class object is passed where the other
		// wrappers pass an instance.
		return (Object)ReflectionMirror.invokeMethod (newPlainTextMethod, 
				ReflectionMirror.classForName ("android.content.ClipData"),
				-1,
				label, text);
	}
	
	public static Object getItem (Object clipData, int i)
	{
		return (Object)ReflectionMirror.invokeMethod (getItemAtMethod, 
				clipData,
				-1,
				0);
	}

	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 14)
		{
			final Class clipDataCls = ReflectionMirror.classForName ("android.content.ClipData");
			
			getItemAtMethod = ReflectionMirror.findPublicMethodWithTypes (clipDataCls, 
					"getItemAt",
					new Class [] { int.class });
			
			newPlainTextMethod = ReflectionMirror.findPublicMethodWithTypes (clipDataCls, 
					"newPlainText",
					new Class [] { CharSequence.class, CharSequence.class } );
		}
	}

	private static Method getItemAtMethod = null;
	private static Method newPlainTextMethod = null;
}
