/*
 * Opens a camera by index, counts cameras and fills CameraInfo objects through static Camera
 * methods found by reflection on SDK 9 or later. init first resolves the nested CameraInfo class
 * and stops with a log entry if it is missing, leaving all three fields null. Otherwise it looks
 * up open(int), getNumberOfCameras and getCameraInfo(int, CameraInfo). Every call passes
 * Camera.class as the target because these methods are static.
 */
package net.ixletro.android.tasker;

import android.hardware.Camera;

import java.lang.reflect.Method;

public final class MultiCamera {	
	public static Camera openCamera (int i)
	{			
		// i is the zero-based camera index, as Camera.open(int) expects.
		return (Camera)ReflectionMirror.invokeMethod (openMethod, 
				Camera.class,
				-1,
				i);
	}
	
	public static void init()
	{
		int sdkVersion = TaskerUtils.getSdkVersion();
		
		if (sdkVersion >= 9)
		{
			Class camInfoCls = ReflectionMirror.classForName ("android.hardware.Camera$CameraInfo");
			
			// Without CameraInfo the getCameraInfo lookup cannot name its second parameter, so
			// init returns before any lookup.
			if (camInfoCls == null)
			{
				Logger.logInfo ("Mirror", "multiCamera unvailable, no camera info class");
				return;
			}

			openMethod = ReflectionMirror.findPublicMethodWithTypes (Camera.class, "open", new Class [] { int.class });
				
			numberOfCamerasMethod = ReflectionMirror.findPublicMethod (Camera.class, "getNumberOfCameras");
			
			cameraInfoMethod = ReflectionMirror.findPublicMethodWithTypes (Camera.class, 
				"getCameraInfo", 
				new Class [] { int.class, camInfoCls });
		}
	}
	
	public static int numberOfCameras()
	{
		return (Integer)ReflectionMirror.invokeMethod (numberOfCamerasMethod, 
			Camera.class,
			1);
	}
	
	// CameraInfo
	
	public static Object getCameraInfo (int i)
	{
		// Creates an empty CameraInfo with ReflectionMirror.newInstance, then has getCameraInfo
		// fill it in place for camera i. The filled object is returned, or null when instantiation
		// fails.
		Object ci = null;
		
		Class cicls = ReflectionMirror.classForName ("android.hardware.Camera$CameraInfo");
		
		ci = ReflectionMirror.newInstance (cicls);
		if (ci == null)
		{
			Logger.logWarning ("Mirror", "getCameraInfo: couldn't instantiate new object");
		}
		else
		{
			ReflectionMirror.invokeMethod (cameraInfoMethod, 
				Camera.class,
				-1,
				i,
				ci);
		}
		
		return ci;
	}
	
	private static Method openMethod = null;
	private static Method numberOfCamerasMethod = null;
	private static Method cameraInfoMethod = null;
	
	public static boolean isAvailable()
	{
		boolean havem = openMethod != null;
		boolean haven = cameraInfoMethod != null;
		boolean haveo = numberOfCamerasMethod != null;
		
		// Logs which of the three lookups succeeded; the method returns true only when all three
		// did.
		Logger.logInfo ("Mirror", "camera: open: " + havem + " info: " + haven + " num: " + haveo);
		
		return havem && haven && haveo;
	}

}
