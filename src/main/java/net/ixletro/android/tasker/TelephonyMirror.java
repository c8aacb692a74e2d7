/*
 * Obtains the ITelephony object from a TelephonyManager by calling its getITelephony method, found
 * with findDeclaredMethod rather than a public lookup. init has no version check, and isAvailable
 * reports whether the lookup succeeded.
 */
package net.ixletro.android.tasker;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public final class TelephonyMirror
{
	public static ITelephony getTelephony (TelephonyManager manager)
	{
		return (ITelephony)ReflectionMirror.invokeMethod (getITelephonyMethod, 
		manager);		
	}
	
	public static void init ()
	{
		getITelephonyMethod = ReflectionMirror.findDeclaredMethod (TelephonyManager.class, "getITelephony"); 
	}
	
	public static boolean isAvailable()
	{
		return (getITelephonyMethod != null);		
	}
	
	private static Method getITelephonyMethod = null;	
}
