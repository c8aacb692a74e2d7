/*
 * Gives text clipboard access for SDK versions below 14, complementing ClipboardManagerMirror,
 * which covers 14 and later. init looks up getText and setText(CharSequence) on the runtime class
 * of the clipboard service, but only when the version is below 14 and the service is non-null. The
 * wrappers fetch the service again on every call and invoke the stored methods. On 14 or later
 * both fields stay null, so isAvailable returns false.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class ClipboardMirror 
{
	public static CharSequence getText (Context c)
	{
		return (CharSequence) ReflectionMirror.invokeMethod (getTextMethod,
				c.getSystemService(Context.CLIPBOARD_SERVICE),
				4);
	}
	
	public static void setText (Context c, CharSequence text)
	{
		  Object cm = c.getSystemService(Context.CLIPBOARD_SERVICE);

		  ReflectionMirror.invokeMethod (setTextMethod,
				  cm,
				  -1,
				  text);		
	}
	
	public static void init (Context context)
	{
		  if (TaskerUtils.getSdkVersion() < 14)
		  {
			  Object cm = context.getSystemService(Context.CLIPBOARD_SERVICE);
			  
			  if (cm != null)
			  {
				  getTextMethod = ReflectionMirror.findPublicMethod (cm.getClass(), "getText");

				  setTextMethod = ReflectionMirror.findPublicMethodWithTypes (cm.getClass(), 
						  "setText",
						  new Class [] { CharSequence.class });
			  }
		  }
	}
	
	public static boolean isAvailable()
	{
		return (getTextMethod != null) && (setTextMethod != null);
	}
	
	private static Method getTextMethod = null;
	private static Method setTextMethod = null;
}
