/*
 * Wraps Camera.Parameters getters and setters behind reflection, so the caller can use camera
 * options that may be missing on the running platform. init looks the methods up by name on
 * Camera.Parameters and stores each in a private static Method field. Every public wrapper then
 * hands its field, the parameters object and any argument to ReflectionMirror.invokeMethod and
 * casts the result. The fields start null and only init assigns them, so init has to run before
 * the wrappers or the has* checks, which test those fields for null.
 */
package net.ixletro.android.tasker;

import android.hardware.Camera;

import java.lang.reflect.Method;
import java.util.List;

public final class CameraParameters
{
	/**
	 * The supported-list getters return the reflected result as a raw List; the element type is
	 * whatever the looked-up method returns.
	 */
	public static List getFlashModes (Camera.Parameters params)
	{
		return (List)ReflectionMirror.invokeMethod (flashModesGetterMethod, 
				params,
				5);
	}

	public static List getPictureSizes (Camera.Parameters params)
	{
		return (List)ReflectionMirror.invokeMethod (pictureSizesGetterMethod, 
				params,
				5);
	}
	
	public static List getSceneModes (Camera.Parameters params)
	{
		return (List)ReflectionMirror.invokeMethod (sceneModesGetterMethod, 
				params,
				5);
	}
	
	public static List getWhiteBalanceModes (Camera.Parameters params)
	{
		return (List)ReflectionMirror.invokeMethod (whiteBalanceGetterMethod, 
				params,
				5);
	}
	
	/**
	 * getFocusMode and getFlashMode return the current setting as a String, unlike the
	 * List-returning getSupported lookups above.
	 */
	public static String getFocusMode (Camera.Parameters params)
	{
		return (String)ReflectionMirror.invokeMethod (focusModeGetterMethod, 
				params,
				2);
	}
	
	public static String getFlashMode (Camera.Parameters params)
	{
		return (String)ReflectionMirror.invokeMethod (flashModeGetterMethod, 
				params,
				2);
	}
	
	public static void setFlashMode (Camera.Parameters params, String flashMode)
	{
		ReflectionMirror.invokeMethod (flashModeSetterMethod, 
			params,
			-1,
			flashMode);
	}
	
	public static void setSceneMode (Camera.Parameters params, String sceneMode)
	{
		ReflectionMirror.invokeMethod (sceneModeSetterMethod, 
			params,
			-1,
			sceneMode);
	}
	
	public static void setWhiteBalance (Camera.Parameters params, String whiteBalance)
	{
		ReflectionMirror.invokeMethod (whiteBalanceSetterMethod, 
			params,
			-1,
			whiteBalance);
	}
	
	public static void setRotation (Camera.Parameters params, int rotation)
	{
		ReflectionMirror.invokeMethod (rotationSetterMethod, 
			params,
			-1,
			rotation);
	}
	
	public static void setFocusMode (Camera.Parameters params, String focusMode)
	{
		ReflectionMirror.invokeMethod (focusModeSetterMethod, 
				params,
				-1,
				focusMode);
	}
	
	/**
	 * Flash control counts as present only when init found the flash-mode getter, the flash-mode
	 * setter and the focus-mode setter.
	 */
	public static boolean hasFlashControl() 	{ return flashModeGetterMethod != null 
													&& flashModeSetterMethod != null 
													&& focusModeSetterMethod != null;}
	public static boolean hasRotationControl() 	{ return rotationSetterMethod != null; }	
	public static boolean hasFocusControl() 	{ return focusModeGetterMethod != null;}	
	
	public static void init()
	{
		// Getters are looked up by name alone through findPublicMethod, with no parameter types
		// given.
		focusModeGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getFocusMode");
				
		pictureSizesGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getSupportedPictureSizes");
				
		sceneModesGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getSupportedSceneModes");
				
		flashModesGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getSupportedFlashModes");
				
		whiteBalanceGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getSupportedWhiteBalance");
				
		flashModeGetterMethod = ReflectionMirror.findPublicMethod (
				Camera.Parameters.class, 
				"getFlashMode");
				
		// Setters are looked up with an exact one-String parameter list, so only a
		// setFlashMode(String) overload matches.
		flashModeSetterMethod = ReflectionMirror.findPublicMethodWithTypes (
				Camera.Parameters.class, 
				"setFlashMode",
				new Class [] { String.class });

		whiteBalanceSetterMethod = ReflectionMirror.findPublicMethodWithTypes (
				Camera.Parameters.class, 
				"setWhiteBalance",
				new Class [] { String.class });

		sceneModeSetterMethod = ReflectionMirror.findPublicMethodWithTypes (
				Camera.Parameters.class, 
				"setSceneMode",
				new Class [] { String.class });

		focusModeSetterMethod = ReflectionMirror.findPublicMethodWithTypes (
				Camera.Parameters.class, 
				"setFocusMode",
				new Class [] { String.class });
				
		// setRotation is looked up only when the SDK version is 5 or higher; below that
		// rotationSetterMethod stays null and hasRotationControl returns false.
		if (TaskerUtils.getSdkVersion() >= 5)
		{
			rotationSetterMethod = ReflectionMirror.findPublicMethodWithTypes (
					Camera.Parameters.class, 
					"setRotation",
					new Class [] { int.class });
		}
	}
	
	/**
	 * Cached reflected methods, all null until init; a field still null after init marks that
	 * option as not found, which the has* checks read.
	 */
	private static Method flashModeGetterMethod = null;
	private static Method flashModeSetterMethod = null;
	private static Method focusModeSetterMethod = null;
	private static Method rotationSetterMethod = null;
	private static Method whiteBalanceSetterMethod = null;		
	private static Method sceneModeSetterMethod = null;		
	private static Method pictureSizesGetterMethod = null;
	private static Method sceneModesGetterMethod = null;
	private static Method flashModesGetterMethod = null;
	private static Method whiteBalanceGetterMethod = null;
	private static Method focusModeGetterMethod = null;

}
