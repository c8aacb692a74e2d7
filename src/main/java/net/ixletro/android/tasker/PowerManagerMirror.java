/*
 * Asks the power manager whether the screen is on, through a reflected isScreenOn. init caches the
 * PowerManager from the given Context and looks up the method on the PowerManager class only when
 * the service exists. isScreenOn reuses both cached values, so init must run first.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.PowerManager;

import java.lang.reflect.Method;

public final class PowerManagerMirror
{
	public static boolean isScreenOn()
	{
		return ((Boolean)ReflectionMirror.invokeMethod (isScreenOnMethod,
			powerManager,
			0)).booleanValue();
	}
	
	public static void init (Context context)
	{
		powerManager = (PowerManager)context.getSystemService (Context.POWER_SERVICE);
		
		if (powerManager != null)
		{
			isScreenOnMethod = ReflectionMirror.findPublicMethod (PowerManager.class,
					"isScreenOn");
		}
	}

	public static boolean isAvailable()
	{
		return isScreenOnMethod != null;
	}
	
	private static Method isScreenOnMethod = null;
	private static PowerManager powerManager = null;
}
