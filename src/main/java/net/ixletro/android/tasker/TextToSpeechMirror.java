/*
 * Reads the default speech engine and selects an engine by package name on a TextToSpeech
 * instance, using getDefaultEngine and setEngineByPackageName found by reflection. init resolves
 * the class by name with no version check and skips both lookups when the class is missing.
 * isAvailable needs both methods.
 */
package net.ixletro.android.tasker;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public final class TextToSpeechMirror
{
	public static String getDefaultEngine (TextToSpeech tts)
	{
		return (String)ReflectionMirror.invokeMethod (getDefaultEngineMethod,
				tts, 2);
	}
		
	public static void setEngine (TextToSpeech tts, String packageName)
	{
		// Only the package name is passed, and the reflected method's return value is dropped.
		ReflectionMirror.invokeMethod (setEngineByPackageNameMethod,
				tts, 
				-1,
				packageName);
	}
	
	public static void init()
	{
		Class ttsCls = ReflectionMirror.classForName ("android.speech.tts.TextToSpeech");
		
		if (ttsCls != null)
		{
			getDefaultEngineMethod =
				ReflectionMirror.findPublicMethod (ttsCls,
						"getDefaultEngine");

			setEngineByPackageNameMethod =
				ReflectionMirror.findPublicMethodWithTypes (ttsCls,
						"setEngineByPackageName",
						new Class [] { String.class });
		}
	}
	
	public static boolean isAvailable()
	{
		return (getDefaultEngineMethod != null)
			   && (setEngineByPackageNameMethod != null);
	}
	
	private static Method getDefaultEngineMethod = null;
	private static Method setEngineByPackageNameMethod = null;
}
