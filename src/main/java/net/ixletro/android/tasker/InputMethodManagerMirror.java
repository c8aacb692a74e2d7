/*
 * Fetches the current input method subtype from an InputMethodManager by reflection and returns it
 * as a plain Object. isAvailable also requires InputMethodInfoMirror and InputMethodSubtypeMirror
 * to report success, so all three init methods must have run on SDK 11 or later before it can
 * return true.
 */
package net.ixletro.android.tasker;

import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public final class InputMethodManagerMirror
{
	public static Object getCurrentInputMethodSubtype (InputMethodManager imm)
	{
		return ReflectionMirror.invokeMethod (getCurrentInputMethodSubtypeMethod,
				imm);
	}
	
	public static void init()
	{
		if (TaskerUtils.getSdkVersion() >= 11)
		{
			getCurrentInputMethodSubtypeMethod = ReflectionMirror.findPublicMethod (InputMethodManager.class,
					"getCurrentInputMethodSubtype");
		}
	}
	
	public static boolean isAvailable()
	{
		return InputMethodInfoMirror.isAvailable()
			&& InputMethodSubtypeMirror.isAvailable()
			&& (getCurrentInputMethodSubtypeMethod != null);
	}
	
	private static Method getCurrentInputMethodSubtypeMethod = null;
}
