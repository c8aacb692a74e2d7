/*
 * Gets and sets the clipboard's primary clip by reflection on SDK 14 or later. init asks the
 * Context for the clipboard service and looks up getPrimaryClip and setPrimaryClip on the runtime
 * class of that object. Each wrapper fetches the service again from its Context and invokes the
 * stored method on it. Clips pass through as plain Object, so ClipDataMirror can build and read
 * them, and isAvailable is true only once both lookups succeeded.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class ClipboardManagerMirror
{
	public static Object getPrimaryClip (Context context)
	{
		return (Object)ReflectionMirror.invokeMethod (getPrimaryClipMethod, 
				context.getSystemService (Context.CLIPBOARD_SERVICE),
				-1);
	}
	
	public static void setPrimaryClip (Context context, Object clip)
	{
		ReflectionMirror.invokeMethod (setPrimaryClipMethod, 
			context.getSystemService (Context.CLIPBOARD_SERVICE),
			-1,
			clip);
	}
	
	public static void init (Context context)
	{
		if (TaskerUtils.getSdkVersion() >= 14)
		{
			// Lookups use the runtime class of the returned service object rather than a fixed
			// class name.
			Object cm = context.getSystemService (Context.CLIPBOARD_SERVICE);
			
			getPrimaryClipMethod = ReflectionMirror.findPublicMethod (cm.getClass(), 
					"getPrimaryClip");

			// setPrimaryClip must take exactly one ClipData parameter, and that class is itself
			// resolved by name.
			setPrimaryClipMethod = ReflectionMirror.findPublicMethodWithTypes (cm.getClass(), 
					"setPrimaryClip",
					new Class [] { ReflectionMirror.classForName ("android.content.ClipData") });
		}
	}
	
	public static boolean isAvailable()
	{
		return (getPrimaryClipMethod != null) && (setPrimaryClipMethod != null);
	}
	
	private static Method getPrimaryClipMethod = null;
	private static Method setPrimaryClipMethod = null;
}
