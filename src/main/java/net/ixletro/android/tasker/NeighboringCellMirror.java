/*
 * Reads the location area code and primary scrambling code from NeighboringCellInfo through getLac
 * and getPsc, looked up by reflection on SDK 5 or later. Both getters return the boxed Integer
 * from the reflective call, and isAvailable requires both lookups.
 */
package net.ixletro.android.tasker;

import android.telephony.NeighboringCellInfo;

import java.lang.reflect.Method;

public final class NeighboringCellMirror
{
	public static Integer getLac (NeighboringCellInfo nci)
	{
		return (Integer)ReflectionMirror.invokeMethod (getLacMethod,
				nci,
				1);
	}
	
	public static Integer getPsc (NeighboringCellInfo nci)
	{
		return (Integer)ReflectionMirror.invokeMethod (getPscMethod,
				nci,
				1);
	}
	
	private static Method getPscMethod = null;	
	private static Method getLacMethod = null;
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 5)
		{
			getLacMethod = ReflectionMirror.findPublicMethod (NeighboringCellInfo.class,
					"getLac");
			
			getPscMethod = ReflectionMirror.findPublicMethod (NeighboringCellInfo.class,
					"getPsc");
		}
	}
	
	public static boolean isAvailable()
	{
		return (getLacMethod != null) && (getPscMethod != null);
	}
}
