/*
 * Reads and sets the master auto-sync switch through ContentResolver's static
 * getMasterSyncAutomatically and setMasterSyncAutomatically, found by reflection on SDK 5 or
 * later. The wrappers pass ContentResolver.class as the target because both methods are static.
 * init catches and logs any exception from the lookups, which can leave one field set and the
 * other null; isAvailable needs both.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;

import java.lang.reflect.Method;

public final class SyncSettingsMirror
{
	public static void setMasterSyncAutomatically (boolean state)
	{
		ReflectionMirror.invokeMethod (setMasterSyncAutomaticallyMethod,
				ContentResolver.class,
				-1,
				state);		
	}

	public static boolean getMasterSyncAutomatically()
	{
		return (Boolean)ReflectionMirror.invokeMethod (getMasterSyncAutomaticallyMethod,
				ContentResolver.class,
				0);
	}

	public static boolean isAvailable()
	{
		return (getMasterSyncAutomaticallyMethod != null)
				&& (setMasterSyncAutomaticallyMethod != null);
	}
	
	private static Method getMasterSyncAutomaticallyMethod = null;
	private static Method setMasterSyncAutomaticallyMethod = null;


	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 5)
		{
			try
			{
			getMasterSyncAutomaticallyMethod = ReflectionMirror.findPublicMethod (ContentResolver.class, 
					"getMasterSyncAutomatically");

			setMasterSyncAutomaticallyMethod = ReflectionMirror.findPublicMethodWithTypes (ContentResolver.class, 
					"setMasterSyncAutomatically",
					new Class [] { boolean.class });

			}
			catch (Exception e)
			{
				Logger.logError ("Mirror", "ContentResolver: init: " + e.toString());
			}
		}
	}
}
