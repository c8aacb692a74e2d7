/*
 * Drives tethering and the mobile-data switch of ConnectivityManager through reflected methods.
 * init fetches the connectivity service once, logs and stops if it is absent, and otherwise looks
 * up every method on the service's runtime class. The public wrappers fetch the service again
 * through getConnectivityManager and pass it with the stored Method to
 * ReflectionMirror.invokeMethod. canTetherWifi and canTetherUsb fold version checks,
 * isTetheringSupported and a non-empty interface pattern list into one answer; tether and untether
 * count a call as successful only when its integer status is zero.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class ConnectivityMirror
{
	public static boolean canTetherWifi (Context context)
	{
		// Wi-Fi tethering counts as possible only if the feature check passes, the platform
		// reports tethering support and at least one Wi-Fi interface pattern exists. Because of
		// the && order, the reflective calls run only after the earlier checks pass.
		return FeatureSupport.supportsWifiTether() &&
			isTetheringSupported(context) && !TaskerUtils.isArrayEmpty (getTetherableWifiRegexs (context));
	}	
	
	public static boolean canTetherUsb (Context context)
	{
		// USB tethering is reported only below SDK 16; from 16 on this returns false without
		// touching the reflected methods.
		return TaskerUtils.getSdkVersion() < 16 &&
				isTetheringSupported(context) && !TaskerUtils.isArrayEmpty ((String[])ReflectionMirror.invokeMethod (getTetherableUsbRegexsMethod,
					getConnectivityManager (context)));
	}
	
	public static boolean hasMobileDataControl()
	{
		return (getMobileDataEnabledMethod != null) && (setMobileDataEnabledMethod != null);
	}
	
	public static boolean isTetheringSupported (Context context)
	{
		// Stays false when the service or the looked-up method is missing, so the Boolean is
		// unboxed only after both are present.
		boolean r = false;

		ConnectivityManager cm = getConnectivityManager (context);
		if (cm != null)
		{
			if (isTetheringSupportedMethod != null)
				r = ((Boolean)ReflectionMirror.invokeMethod (isTetheringSupportedMethod, cm, 0)).booleanValue();
		}
		return r;
	}

	public static String[] getTetherableInterfaces (Context context)
	{
		return (String[])ReflectionMirror.invokeMethod (getTetherableIfacesMethod,
			getConnectivityManager(context));
	}

	public static String[] getTetheredInterfaces (Context context)
	{
		return (String[])ReflectionMirror.invokeMethod (getTetheredIfacesMethod,
			getConnectivityManager (context));
	}
	
	public static String[] getTetherableWifiRegexs (Context context)
	{
		return (String[])ReflectionMirror.invokeMethod (getTetherableWifiRegexsMethod,
			getConnectivityManager(context));
	}

	/**
	 * Returns the first USB interface pattern, or null when TaskerUtils.isArrayEmpty judges the
	 * list empty.
	 */
	public static String getFirstUsbRegex (Context context)
	{
		String regex = null;
		String [] regexs = null;
		
		regexs = (String[])ReflectionMirror.invokeMethod (getTetherableUsbRegexsMethod,
			getConnectivityManager (context));
	
		if (!TaskerUtils.isArrayEmpty (regexs))
			regex = regexs[0];
		
		return regex;
	}

	
	public static boolean untether (Context context, String iface)
	{
		return checkResultIsZero (context, iface, untetherMethod); 
	}
	
	public static boolean tether (Context context, String iface)
	{
		return checkResultIsZero (context, iface, tetherMethod); 
	}
	
	private static ConnectivityManager getConnectivityManager (Context context)
	{
		return (ConnectivityManager)context.getSystemService (Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Shared by tether and untether: calls method with the interface name and treats only a
	 * non-null Integer equal to zero as success. A null result, or a nonzero status such as 1,
	 * yields false.
	 */
	private static boolean checkResultIsZero (Context context, String iface, Method method)
	{
		boolean ok = false;
		
		Integer r = (Integer)ReflectionMirror.invokeMethod (method,
				getConnectivityManager(context),
				-1,
				iface);
		
	   	ok = (r != null) && (r.intValue() == 0);
		
		return ok;
	}
	
	public static boolean isMobileDataEnabled (ConnectivityManager connman)
	{
		return (Boolean)ReflectionMirror.invokeMethod (getMobileDataEnabledMethod, 
			connman,
	   		0);
	}
	
	public static void setMobileDataEnabled (ConnectivityManager connman, boolean isOn)
	{
		ReflectionMirror.invokeMethod (setMobileDataEnabledMethod, 
			connman,
			-1,
			isOn);
	}
	
	public static void init (Context context)
	{
		ConnectivityManager cm = getConnectivityManager (context);
		
		// Without the service nothing is looked up, so every Method field stays null;
		// isTetheringSupported then returns false and hasMobileDataControl returns false.
		if (cm == null)
		{
			Logger.logInfo ("Mirror", "ConnectivityManager: unavailable");
		}
		else
		{
			isTetheringSupportedMethod =
					ReflectionMirror.findPublicMethod (cm.getClass(), "isTetheringSupported");
		
			tetherMethod =
		    		ReflectionMirror.findPublicMethodWithTypes (cm.getClass(), "tether", new Class [] { String.class });

			untetherMethod = 
		    		ReflectionMirror.findPublicMethodWithTypes (cm.getClass(), "untether", new Class [] { String.class });

			getTetherableIfacesMethod = 
		    		ReflectionMirror.findPublicMethod (cm.getClass(), "getTetherableIfaces");

			getTetheredIfacesMethod = 
		    		ReflectionMirror.findPublicMethod (cm.getClass(), "getTetheredIfaces");

			getTetherableWifiRegexsMethod = 
		    		ReflectionMirror.findPublicMethod (cm.getClass(), "getTetherableWifiRegexs");

			getTetherableUsbRegexsMethod = 
		    		ReflectionMirror.findPublicMethod (cm.getClass(), "getTetherableUsbRegexs");

			getMobileDataEnabledMethod = 
		    		ReflectionMirror.findPublicMethod (cm.getClass(), "getMobileDataEnabled");

			// The setter must take a primitive boolean; an overload taking Boolean would not match
			// this parameter list.
			setMobileDataEnabledMethod = 
		    		ReflectionMirror.findPublicMethodWithTypes (cm.getClass(), 
		    				"setMobileDataEnabled",
		    				new Class [] { boolean.class });
		}
	}
	
	/**
	 * These fields are filled only by init; a null field marks a method as not found.
	 */
	private static Method isTetheringSupportedMethod = null;	

	private static Method getTetherableIfacesMethod = null;	
	private static Method getTetheredIfacesMethod = null;	

	private static Method getTetherableWifiRegexsMethod = null;	
	private static Method getTetherableUsbRegexsMethod = null;	
	
	private static Method getMobileDataEnabledMethod = null;	
	private static Method setMobileDataEnabledMethod = null;	
	 
	private static Method tetherMethod = null;	
	private static Method untetherMethod = null;	

}
