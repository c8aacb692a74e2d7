/*
 * Sets a File's read permission through File.setReadable(boolean, boolean), looked up by
 * reflection on first use instead of through an explicit init. initIfNeeded runs at the start of
 * both public methods. The initialized flag limits the lookup to a single attempt, even when
 * nothing is found, as below SDK 9.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.lang.reflect.Method;

public final class FileMirror
{
	public static void makeReadable (File file, boolean readable, boolean ownerOnly)
	{
		initIfNeeded();		

		// readable and ownerOnly are passed in that order, matching the two-boolean parameter list
		// of the lookup.
		ReflectionMirror.invokeMethod (setReadableMethod,
				file,
				-1,
				readable, ownerOnly);
	}
	
	public static boolean isAvailable()
	{
		initIfNeeded();		
		return setReadableMethod != null;
	}
	
	private static Method setReadableMethod = null;
	private static boolean initialized = false;
	
	private static void initIfNeeded()
	{
		if (!initialized)
		{
			if (TaskerUtils.getSdkVersion() >= 9)
				setReadableMethod = ReflectionMirror.findPublicMethodWithTypes (File.class, "setReadable", new Class[] { boolean.class, boolean.class });

			initialized = true;
		}
	}
}
