/*
 * Turns the device flashlight on or off using one of two mechanisms, chosen once by probeSupport.
 * The first calls getFlashlightEnabled and setFlashlightEnabled by reflection on the vibrator
 * service's internal object. The second uses the Camera's torch flash mode. Until probeSupport
 * sets torchType, setTorch does nothing and isTorchOn reports false. The camera path keeps the
 * opened Camera in a static field between switching on and switching off. Public methods are
 * synchronized on the class, so this shared static state changes on one thread at a time.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;

import java.lang.reflect.Method;

public final class TorchControl {
	private static int typeUnknown = -1;
	private static int typeNone = 0;
	private static int typeVibratorService = 1;
	private static int typeCamera = 2;
	private static Camera camera;
	/**
	 * Starts as typeUnknown; only probeSupport changes it.
	 */
	private static int torchType;
	/**
	 * Null until isCameraAvailable first runs, after which its answer is reused.
	 */
	private static Boolean supportCache;

	static {
		camera = null;
		torchType = typeUnknown;
		supportCache = null;
	}

	private static Method findGetter(Object service) {
		return ReflectionMirror.findPublicMethod(service.getClass(), "getFlashlightEnabled");
	}

	public static synchronized void setTorch(Context context, boolean on) {
		if(torchType == typeVibratorService) {
			Logger.debug("Torch", "supported check: " + (TorchControl.isVibratorTorchSupported(context)));
			Object service = TorchControl.getVibratorService(context);
			if(service != null) {
				Logger.debug("Torch", "have vibrator service");
				// Failures inside the reflective call are left to ReflectionMirror; this method
				// only checks that the service object exists.
				ReflectionMirror.invokeMethod(TorchControl.findSetter(service), service, -1, Boolean.valueOf(on));
			}

			Logger.debug("Torch", "done");
		}
		else if(torchType == typeCamera) {
			Camera cam = TorchControl.camera;
			if(on) {
				// The camera is opened only if none is held, so repeated on calls reuse it.
				if(cam == null) {
					cam = Camera.open();
					TorchControl.camera = cam;
				}

				Camera.Parameters params = cam.getParameters();
				CameraParameters.setFlashMode(params, "torch");
				CameraParameters.setFocusMode(params, "infinity");

				// Failure to apply parameters is logged, not thrown, and the preview is still
				// started.
				try {
					cam.setParameters(params);
				}
				catch(Exception e) {
					Logger.warn("Torch", "setOnFroyo: on: failed to set camera params");
				}

				cam.startPreview();
			}
			else {
				if(cam != null) {
					try {
						cam.stopPreview();
						Camera.Parameters params = cam.getParameters();
						CameraParameters.setFlashMode(params, "off");

						try {
							cam.setParameters(params);
						}
						catch(Exception e) {
							Logger.warn("Torch", "setOnFroyo: off: failed to set camera params");
						}
					}
					finally {
						cam.release();
						TorchControl.camera = null;
					}
				}
			}
		}

	}

	/**
	 * Uses the camera count when MultiCamera is available; otherwise it opens a camera and
	 * releases it at once. Any exception leaves the answer false.
	 */
	public static synchronized boolean isCameraAvailable() {
		if(TorchControl.supportCache != null) {
			return TorchControl.supportCache.booleanValue();
		}

		Logger.debug("Torch", "camera: test open");
		TorchControl.supportCache = Boolean.valueOf(false);
		if(MultiCamera.isAvailable()) {
			TorchControl.supportCache = Boolean.valueOf(MultiCamera.numberOfCameras() > 0);
		}
		else {
			Camera testCamera = null;
			try {
				testCamera = Camera.open();
				if(testCamera != null) {
					TorchControl.supportCache = Boolean.valueOf(true);
				}
			}
			catch(Exception e) {
				Logger.debug("Torch", "camera: open exception: " + (e.toString()));
			}
			finally {
				if(testCamera != null) {
					testCamera.release();
				}
			}
		}

		return TorchControl.supportCache.booleanValue();
	}

	/**
	 * On the camera path this reports on only while this class holds an opened camera whose flash
	 * mode is "torch".
	 */
	public static synchronized boolean isTorchOn(Context context) {
		boolean on = false;
		if(TorchControl.torchType == TorchControl.typeVibratorService) {
			Object service = TorchControl.getVibratorService(context);
			Logger.debug("Torch", "supported check: " + (TorchControl.isVibratorTorchSupported(context)));
			Boolean enabled = null;
			if(service != null) {
				Logger.debug("Torch", "have service");
				enabled = ((Boolean)(ReflectionMirror.invokeMethod(TorchControl.findGetter(service), service, 0)));
			}

			Logger.debug("Torch", "done");
			// A null result from the reflective getter is treated as off.
			if(enabled != null) {
				on = enabled.booleanValue();
			}
		}
		else if(TorchControl.torchType == TorchControl.typeCamera && TorchControl.camera != null && CameraParameters.hasFlashControl()) {
			String flashMode = CameraParameters.getFlashMode(TorchControl.camera.getParameters());
			on = flashMode == null ? false : flashMode.equals("torch");
		}

		return on;
	}

	private static Method findSetter(Object service) {
		return ReflectionMirror.findPublicMethodWithTypes(service.getClass(), "setFlashlightEnabled", new Class[]{Boolean.TYPE});
	}

	/**
	 * Decides once: the vibrator service is preferred. The camera path needs SDK 8 or later, an
	 * available camera that opens, and a non-null flash mode; otherwise the type becomes typeNone.
	 * The test camera is released straight after the check.
	 */
	public static synchronized boolean probeSupport(Context context) {
		boolean supported = true;
		if(TorchControl.torchType == TorchControl.typeUnknown) {
			if(TorchControl.isVibratorTorchSupported(context)) {
				TorchControl.torchType = TorchControl.typeVibratorService;
			}
			else {
				Camera testCamera;
				boolean hasTorchMode;
				if((TaskerUtils.getSdkVersion()) >= 8 && (TorchControl.isCameraAvailable()) && (testCamera = Camera.open()) != null) {
					hasTorchMode = (TaskerUtils.getSdkVersion()) >= 8 && CameraParameters.hasFlashControl() && (CameraParameters.getFlashMode(testCamera.getParameters())) != null;
					testCamera.release();
				}
				else {
					hasTorchMode = false;
				}

				if(hasTorchMode) {
					TorchControl.torchType = TorchControl.typeCamera;
				}
				else {
					TorchControl.torchType = TorchControl.typeNone;
				}
			}

			Logger.debug("Torch", "supportedType: " + (TorchControl.torchType));
		}

		if(TorchControl.torchType == TorchControl.typeNone) {
			supported = false;
		}

		return supported;
	}

	/**
	 * Needs the service object and both the public getter and setter to be present.
	 */
	private static boolean isVibratorTorchSupported(Context context) {
		Object service = TorchControl.getVibratorService(context);
		return service != null && TorchControl.findGetter(service) != null && TorchControl.findSetter(service) != null;
	}

	private static Object getVibratorService(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
		// The vibrator's "mService" field is read by reflection.
		return vibrator != null ? ReflectionMirror.getFieldValue(vibrator, "mService") : null;
	}
}
