/*
 * Sets Notification.priority by reflection when the SDK is 16 or later and the public field
 * exists.
 */
package net.ixletro.android.tasker;

import android.app.Notification;

public final class NotificationMirror
{
	public final static boolean isPrioritySupported()
	{
		boolean supported = (TaskerUtils.getSdkVersion() >= 16)
								&& ReflectionMirror.hasPublicField (Notification.class, "priority", false);
		
		return supported ;
	}
	
	public static void setPriority (Notification notification, int priority)
	{
		// Writes the field by name on the given instance; this method does no version check of its
		// own, since isPrioritySupported holds that test.
		ReflectionMirror.setFieldValue (notification,
				"priority",
				priority);
	}
}
