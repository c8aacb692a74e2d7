/*
 * Converts a ClipData.Item to text through its coerceToText(Context) method, found by reflection.
 * init resolves the nested class on SDK 14 or later and looks up the method only when the class is
 * found, so coerceToTextMethod stays null otherwise.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class ClipItemMirror
{
	// requires API 14

	public static CharSequence coerceToText (Context context, Object item)
	{
		return (CharSequence)ReflectionMirror.invokeMethod (coerceToTextMethod, 
				item,
				4,
				context);
	}
	
	private static Method coerceToTextMethod = null;
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 14)
		{
			// The nested class is named in binary form, with $ between the outer and inner class
			// names.
			final Class itemCls = ReflectionMirror.classForName ("android.content.ClipData$Item");
			if (itemCls != null)
			{			
				coerceToTextMethod =
					ReflectionMirror.findPublicMethodWithTypes (itemCls,
							"coerceToText",
							new Class [] { Context.class });
			}
		}
	}
}
