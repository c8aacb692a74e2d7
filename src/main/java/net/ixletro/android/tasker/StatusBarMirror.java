/*
 * Expands or collapses the status bar by calling expand or collapse on the object returned for the
 * "statusbar" system service. init looks both methods up on that object's runtime class;
 * setExpanded fetches the service again and picks the method from the flag. isAvailable requires
 * both lookups.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class StatusBarMirror 
{
	public static void setExpanded (Context c, boolean expand)
	{
		ReflectionMirror.invokeMethod ((expand ? expandMethod : collapseMethod), c.getSystemService("statusbar"));
	}
	
	private static Method expandMethod = null;
	private static Method collapseMethod = null;

	public static void init (Context context)
	{
		Object service = (Object)context.getSystemService("statusbar");
		
		if (service != null)
		{
			expandMethod = ReflectionMirror.findPublicMethod (service.getClass(),
					"expand"); 
			
			collapseMethod = ReflectionMirror.findPublicMethod (service.getClass(),
					"collapse");						
		}
	}
	
	public static boolean isAvailable()
	{
		return (expandMethod != null) && (collapseMethod != null);
	}
}
