package net.ixletro.android.tasker;

import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.File;

/**
 * The display actions of group 40 as ExecuteService runs them: brightness and auto brightness,
 * screen timeout, auto rotate, stay on (the Android system settings of settingKeys), keyguard and
 * its pattern settings, the passcode lock (a dialog scene), system lock (device admin),
 * wallpaper, status bar, poke display, car mode and night mode.
 */
final class DisplayActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_LOCK = 15;
	static final int ACTION_SYSTEM_LOCK = 16;
	static final int ACTION_SET_WALLPAPER = 109;
	static final int ACTION_KEYGUARD = 150;
	static final int ACTION_KEYGUARD_PATTERN = 151;
	static final int ACTION_STATUS_BAR = 512;
	static final int ACTION_POKE_DISPLAY = 806;
	static final int ACTION_BRIGHTNESS_AUTO = 808;
	static final int ACTION_BRIGHTNESS = 810;
	static final int ACTION_SCREEN_TIMEOUT = 812;
	static final int ACTION_STAY_ON = 820;
	static final int ACTION_AUTO_ROTATE = 822;
	static final int ACTION_CAR_MODE = 988;
	static final int ACTION_NIGHT_MODE = 989;

	/** how long poke display keeps the screen on (ms) */
	private static final long POKE_TIME = 1000;

	/** night mode choices, UiModeManager's MODE_NIGHT_ values in the spinner's order */
	private static final int[] nightModes = new int[] { UiModeManager.MODE_NIGHT_NO, UiModeManager.MODE_NIGHT_YES,
			UiModeManager.MODE_NIGHT_AUTO };

	/** the keyguard lock of the keyguard action, kept while the keyguard is disabled */
	private static KeyguardManager.KeyguardLock keyguardLock = null;

	private final Context context;

	DisplayActions(Context context)
	{
		this.context = context;
		ReflectionMirror.initialize(context);
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_LOCK:
		case ACTION_SYSTEM_LOCK:
		case ACTION_SET_WALLPAPER:
		case ACTION_KEYGUARD:
		case ACTION_KEYGUARD_PATTERN:
		case ACTION_STATUS_BAR:
		case ACTION_POKE_DISPLAY:
		case ACTION_BRIGHTNESS_AUTO:
		case ACTION_BRIGHTNESS:
		case ACTION_SCREEN_TIMEOUT:
		case ACTION_STAY_ON:
		case ACTION_AUTO_ROTATE:
		case ACTION_CAR_MODE:
		case ACTION_NIGHT_MODE:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		int code = action.getCode();
		switch (code)
		{
		case ACTION_BRIGHTNESS_AUTO:
			return putSetting(context, code, action.getBoolArg(0).getValue() ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
					: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		case ACTION_AUTO_ROTATE:
			return putSetting(context, code, action.getBoolArg(0).getValue() ? 1 : 0);
		case ACTION_BRIGHTNESS:
		{
			int level = ExecuteService.getArgInt(context, 0, action, locals);
			if (level < 0 || level > 255)
			{
				Logger.warn(LOGTAG, "brightness: bad level " + level);
				return ActionResult.Err;
			}
			return putSetting(context, code, level);
		}
		case ACTION_SCREEN_TIMEOUT:
		{
			// args: seconds, minutes, hours; the largest time of all (59 s, 59 m, 23 h) is never
			int timeout;
			if (ActionSpecs.isDefaultTime(action))
				timeout = Integer.MAX_VALUE;
			else
			{
				long ms = (ExecuteService.getArgInt(context, 0, action, locals)
						+ ExecuteService.getArgInt(context, 1, action, locals) * 60L
						+ ExecuteService.getArgInt(context, 2, action, locals) * 3600L) * 1000L;
				if (ms <= 0 || ms > Integer.MAX_VALUE)
				{
					Logger.warn(LOGTAG, "screen timeout: bad time " + ms);
					return ActionResult.Err;
				}
				timeout = (int) ms;
			}
			return putSetting(context, code, timeout);
		}
		case ACTION_STAY_ON:
		{
			// never, with AC, with USB, with either: the bits of BatteryManager's plugged types
			int choice = ExecuteService.getArgInt(context, 0, action, locals);
			if (choice < 0 || choice > 3)
			{
				Logger.warn(LOGTAG, "stay on: no choice " + choice);
				return ActionResult.Err;
			}
			return putSetting(context, code, choice);
		}
		case ACTION_KEYGUARD:
			return setKeyguard(action.getBoolArg(0).getValue());
		case ACTION_KEYGUARD_PATTERN:
			return setKeyguardPattern(action);
		case ACTION_LOCK:
			// the passcode lock is a dialog scene, shown as the alert actions show theirs
			return new AlertActions(context).showDialogScene(action, locals);
		case ACTION_SYSTEM_LOCK:
			if (!MyDeviceAdminReceiver.isAdmin(context) || !DevicePolicyMirror.isAvailable())
			{
				Logger.warn(LOGTAG, "system lock: the app is not a device administrator");
				return ActionResult.Err;
			}
			return DevicePolicyMirror.lockNow(context) ? ActionResult.OK : ActionResult.Err;
		case ACTION_SET_WALLPAPER:
			return setWallpaper(ExecuteService.getArgString(context, 0, action, locals).trim());
		case ACTION_STATUS_BAR:
			if (!StatusBarMirror.isAvailable())
			{
				Logger.warn(LOGTAG, "status bar: not supported");
				return ActionResult.Err;
			}
			// 0 expanded, 1 collapsed
			StatusBarMirror.setExpanded(context, ExecuteService.getArgInt(context, 0, action, locals) == 0);
			return ActionResult.OK;
		case ACTION_POKE_DISPLAY:
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tasker:poke");
			lock.acquire(POKE_TIME);
			return ActionResult.OK;
		}
		case ACTION_CAR_MODE:
			return setCarMode(action.getBoolArg(0).getValue(), action.getBoolArg(1).getValue());
		case ACTION_NIGHT_MODE:
		{
			int choice = ExecuteService.getArgInt(context, 0, action, locals);
			if (!UiModeCompat.canSetNightMode() || choice < 0 || choice >= nightModes.length)
			{
				Logger.warn(LOGTAG, "night mode: cannot set " + choice);
				return ActionResult.Err;
			}
			((UiModeManager) UiModeCompat.getManager(context)).setNightMode(nightModes[choice]);
			return ActionResult.OK;
		}
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * Writes the Android system setting of code (ActionSpecs.getSettingKey). Without the right
	 * to change system settings that is an error.
	 */
	static ActionResult putSetting(Context context, int code, int value)
	{
		String key = ActionSpecs.getSettingKey(code);
		if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context))
		{
			Logger.warn(LOGTAG, ActionSpecs.getActionName(code) + ": no right to change system settings");
			return ActionResult.Err;
		}
		try
		{
			return Settings.System.putInt(context.getContentResolver(), key, value) ? ActionResult.OK : ActionResult.Err;
		}
		catch (RuntimeException e)
		{
			// a protected key throws SecurityException or IllegalArgumentException
			Logger.warn(LOGTAG, ActionSpecs.getActionName(code) + ": " + key + ": " + e.getMessage());
			return ActionResult.Err;
		}
	}

	private ActionResult setKeyguard(boolean on)
	{
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		synchronized (DisplayActions.class)
		{
			if (on)
			{
				if (keyguardLock != null)
				{
					keyguardLock.reenableKeyguard();
					keyguardLock = null;
				}
			}
			else if (keyguardLock == null)
			{
				keyguardLock = km.newKeyguardLock("tasker");
				keyguardLock.disableKeyguard();
			}
		}
		return ActionResult.OK;
	}

	/**
	 * Args: 0 pattern lock on, 1 visible pattern, 2 tactile feedback; secure settings that only
	 * a system app may change.
	 */
	private ActionResult setKeyguardPattern(TaskAction action)
	{
		try
		{
			Settings.Secure.putInt(context.getContentResolver(), "lock_pattern_autolock", action.getBoolArg(0).getValue() ? 1 : 0);
			Settings.Secure.putInt(context.getContentResolver(), "lock_pattern_visible_pattern", action.getBoolArg(1).getValue() ? 1 : 0);
			Settings.Secure.putInt(context.getContentResolver(), "lock_pattern_tactile_feedback_enabled",
					action.getBoolArg(2).getValue() ? 1 : 0);
			return ActionResult.OK;
		}
		catch (RuntimeException e)
		{
			Logger.warn(LOGTAG, "keyguard pattern: " + e.getMessage());
			return ActionResult.Err;
		}
	}

	/**
	 * path: an image file; empty resets the wallpaper to the system's.
	 */
	private ActionResult setWallpaper(String path)
	{
		if (!WallpaperMirror.isAvailable())
		{
			Logger.warn(LOGTAG, "wallpaper: not supported");
			return ActionResult.Err;
		}
		if (path.length() == 0)
		{
			WallpaperMirror.clearWallpaper(context);
			return ActionResult.OK;
		}
		File file = AlertActions.toFile(path);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null)
		{
			Logger.warn(LOGTAG, "wallpaper: no image in " + file);
			return ActionResult.Err;
		}
		WallpaperMirror.setWallpaper(context, bitmap);
		return ActionResult.OK;
	}

	/**
	 * goHome: on, show the car home screen; off, go back to the normal home screen.
	 */
	private ActionResult setCarMode(boolean on, boolean goHome)
	{
		if (!UiModeCompat.canSetCarMode())
		{
			Logger.warn(LOGTAG, "car mode: not supported");
			return ActionResult.Err;
		}
		UiModeManager um = (UiModeManager) UiModeCompat.getManager(context);
		if (on)
			um.enableCarMode(goHome ? UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME : 0);
		else
			um.disableCarMode(goHome ? UiModeManager.DISABLE_CAR_MODE_GO_HOME : 0);
		return ActionResult.OK;
	}
}
