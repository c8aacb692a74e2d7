package net.ixletro.android.tasker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore.Audio.Media;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The alert actions of group 10 as ExecuteService runs them: flash, the notification forms (plain,
 * LED, sound, vibrate), cancel notification, set light, torch, vibrate and vibrate pattern, and
 * the dialog scenes (popup, HTML popup, menu, popup task buttons, and those of other groups). A
 * notification is posted under its title as tag, so cancel notification finds it by title.
 */
final class AlertActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_VIBRATE = 61;
	static final int ACTION_VIBRATE_PATTERN = 62;
	static final int ACTION_TORCH = 511;
	static final int ACTION_NOTIFY = 523;
	static final int ACTION_NOTIFY_LED = 525;
	static final int ACTION_NOTIFY_VIBRATE = 536;
	static final int ACTION_NOTIFY_SOUND = 538;
	static final int ACTION_FLASH = 548;
	static final int ACTION_POPUP = 550;
	static final int ACTION_MENU = 551;
	static final int ACTION_POPUP_TASK_BUTTONS = 552;
	static final int ACTION_HTML_POPUP = 941;
	static final int ACTION_CANCEL_NOTIFICATION = 779;
	static final int ACTION_SET_LIGHT = 999;

	static final String CHANNEL_ID = "actions";

	/** all the notifications of the actions share this id; the title is the tag */
	static final int NOTIFICATION_ID = 523;

	/** priority of the tasks that the elements of a dialog scene run */
	private static final int DIALOG_PRIORITY = 5;

	private static final String LEDS_DIR = "/sys/class/leds";

	/** titles of the notifications posted and not yet cancelled by an action */
	private static final Set<String> postedTitles = new HashSet<String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	AlertActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_VIBRATE:
		case ACTION_VIBRATE_PATTERN:
		case ACTION_TORCH:
		case ACTION_NOTIFY:
		case ACTION_NOTIFY_LED:
		case ACTION_NOTIFY_VIBRATE:
		case ACTION_NOTIFY_SOUND:
		case ACTION_FLASH:
		case ACTION_POPUP:
		case ACTION_MENU:
		case ACTION_POPUP_TASK_BUTTONS:
		case ACTION_HTML_POPUP:
		case ACTION_CANCEL_NOTIFICATION:
		case ACTION_SET_LIGHT:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_FLASH:
			flash(ExecuteService.getArgString(context, 0, action, locals), action.getBoolArg(1).getValue());
			return ActionResult.OK;
		case ACTION_POPUP:
		case ACTION_MENU:
		case ACTION_POPUP_TASK_BUTTONS:
		case ACTION_HTML_POPUP:
			return showDialogScene(action, locals);
		case ACTION_NOTIFY:
		case ACTION_NOTIFY_LED:
		case ACTION_NOTIFY_VIBRATE:
		case ACTION_NOTIFY_SOUND:
			return notify(action, locals);
		case ACTION_CANCEL_NOTIFICATION:
			return cancelNotification(ExecuteService.getArgString(context, 0, action, locals),
					action.getBoolArg(1).getValue());
		case ACTION_SET_LIGHT:
			return setLight(ExecuteService.getArgString(context, 0, action, locals).trim(),
					ExecuteService.getArgInt(context, 1, action, locals));
		case ACTION_TORCH:
			if (!TorchControl.probeSupport(context))
			{
				Logger.warn(LOGTAG, "torch: not supported");
				return ActionResult.Err;
			}
			TorchControl.setTorch(context, action.getBoolArg(0).getValue());
			return ActionResult.OK;
		case ACTION_VIBRATE:
		{
			Vibrator vibrator = getVibrator();
			if (vibrator == null)
				return ActionResult.Err;
			vibrator.vibrate(ExecuteService.getArgInt(context, 0, action, locals));
			return ActionResult.OK;
		}
		case ACTION_VIBRATE_PATTERN:
			return vibrate(ActionSpecs.parseIntList(ExecuteService.getArgString(context, 0, action, locals)));
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * Toasts are shown from the main thread.
	 */
	private void flash(final String text, final boolean longTime)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows the dialog scene of the action: the built-in one, or the scene its scene arg names,
	 * filled in from the args (ActionSpecs.configureScene). The arg after the scene arg is the
	 * time (s) after which the dialog closes itself; until it closes, the task waits on the action.
	 * A variable query's scene gets the variable of its arg 1 as %var, an enter key's the key of
	 * its arg 1 as %key. The lock action (15) shows its scene over the whole display until its code
	 * (arg 1) is entered, and its task goes on.
	 */
	ActionResult showDialogScene(TaskAction action, Bundle locals)
	{
		int code = action.getCode();
		int sceneArg = ActionSpecs.settingIndex(code);
		String name = ExecuteService.getArgString(context, sceneArg, action, locals).trim();
		DisplayConfig scene;
		if (name.length() == 0 || name.equals(ActionSpecs.getSceneName(code, sceneArg)))
			scene = ActionSpecs.createScene(context, code, sceneArg);
		else
		{
			scene = ActionSpecs.createSceneForName(context, name);
			if (scene == null)
			{
				DisplayConfig stored = TaskerData.getExeData(context).getNamedItem(name);
				if (stored == null)
				{
					Logger.warn(LOGTAG, action.getName() + ": no scene " + name);
					return ActionResult.Err;
				}
				scene = new DisplayConfig(stored.createTab(0));
				scene.setName(name);
			}
		}
		ActionSpecs.configureScene(context, TaskerData.getExeData(context), scene, action, sceneArg, locals);
		boolean lock = (code == DisplayActions.ACTION_LOCK);
		if (lock)
		{
			String passcode = ExecuteService.getArgString(context, 1, action, locals);
			if (passcode.length() == 0)
			{
				Logger.warn(LOGTAG, "lock: no code");
				return ActionResult.Err;
			}
			scene.setVariable(DisplayConfig.VAR_LOCK_CODE, passcode);
		}
		else if (code == VariableActions.ACTION_QUERY_VARIABLE)
			scene.setVariable(DisplayConfig.VAR_QUERY_TARGET, action.getStringArg(1).getValue().trim());
		else if (code == FileActions.ACTION_ENTER_PASSPHRASE)
			scene.setVariable(DisplayConfig.VAR_KEY_NAME, ExecuteService.getArgString(context, 1, action, locals).trim());
		final DisplayConfig dialog = scene;
		final String shown = scene.getName();
		SceneManager.put(scene);
		if (!SceneManager.show(context, shown, lock ? SceneWindowType.ActivityFullDisplayNoTitle : SceneWindowType.Dialog,
				DIALOG_PRIORITY))
			return ActionResult.Err;
		if (lock)
			return ActionResult.OK;
		mainHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				// not a later dialog of the same name
				if (SceneManager.getScene(shown) == dialog)
					SceneManager.destroy(context, shown);
			}
		}, ExecuteService.getArgInt(context, sceneArg + 1, action, locals) * 1000L);
		ExecuteService.holdUntilClosed(context, scene);
		return ActionResult.OK;
	}

	/**
	 * Args: 0 title, 1 text, 2 icon, 3 number; then 523: 4 permanent; 525: 4 colour index, 5 flash
	 * rate (ms); 538: 4 sound file; 536: 4 vibrate pattern; the last arg is the priority 1 to 4
	 * (3 the default priority).
	 */
	private ActionResult notify(TaskAction action, Bundle locals)
	{
		int code = action.getCode();
		String title = ExecuteService.getArgString(context, 0, action, locals);
		String text = ExecuteService.getArgString(context, 1, action, locals);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null || !nm.areNotificationsEnabled())
		{
			Logger.warn(LOGTAG, "notification: notifications are not allowed");
			return ActionResult.Err;
		}
		createChannel(nm);

		Notification.Builder builder = (Build.VERSION.SDK_INT >= 26) ? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.icon_tasker).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis());

		ImageArgIcon icon = action.getImageArg(2);
		if (icon != null && !icon.isDefaultIcon() && !icon.isBuiltin())
		{
			icon.resolveLocalVars(context, locals);
			try
			{
				Bitmap bitmap = icon.getBitmap(context, 96, 96, false, "notification");
				if (bitmap != null)
					builder.setLargeIcon(bitmap);
			}
			catch (Exception e)
			{
				Logger.logException(LOGTAG, "notification: icon", e);
			}
		}

		int number = ExecuteService.getArgInt(context, 3, action, locals);
		if (number > 0)
			builder.setNumber(number);

		int defaults = 0;
		switch (code)
		{
		case ACTION_NOTIFY:
			builder.setOngoing(action.getBoolArg(4).getValue());
			break;
		case ACTION_NOTIFY_LED:
		{
			int colour = ActionSpecs.getColour(Math.max(0, Math.min(8, ExecuteService.getArgInt(context, 4, action, locals))));
			int rate = ExecuteService.getArgInt(context, 5, action, locals);
			builder.setLights(colour, rate, rate);
			useChannel(nm, builder, "led:" + Integer.toHexString(colour), colour, false, null, null);
			break;
		}
		case ACTION_NOTIFY_SOUND:
		{
			String path = ExecuteService.getArgString(context, 4, action, locals).trim();
			if (path.length() == 0)
				defaults |= Notification.DEFAULT_SOUND;
			else
			{
				File file = toFile(path);
				if (!file.exists())
				{
					Logger.warn(LOGTAG, "notification sound: no file " + file);
					return ActionResult.Err;
				}
				// from 7 on a file URI may not leave the app: the file goes by its media store URI
				Uri sound = Uri.fromFile(file);
				if (Build.VERSION.SDK_INT >= 24)
				{
					String id = TaskerUtils.queryLookupColumn(context.getContentResolver(), Media.EXTERNAL_CONTENT_URI,
							Media.DATA, file.getPath(), Media._ID);
					if (id == null)
					{
						Logger.warn(LOGTAG, "notification sound: not in the media store: " + file);
						return ActionResult.Err;
					}
					sound = Uri.parse(Media.EXTERNAL_CONTENT_URI + "/" + id);
				}
				builder.setSound(sound);
				useChannel(nm, builder, "sound:" + sound, 0, false, null, sound);
			}
			break;
		}
		case ACTION_NOTIFY_VIBRATE:
		{
			String spec = ExecuteService.getArgString(context, 4, action, locals).trim();
			long[] pattern = null;
			if (spec.length() == 0)
				defaults |= Notification.DEFAULT_VIBRATE;
			else
			{
				pattern = ActionSpecs.parseIntList(spec);
				if (pattern == null)
				{
					Logger.warn(LOGTAG, "notification vibrate: bad pattern " + spec);
					return ActionResult.Err;
				}
				builder.setVibrate(pattern);
			}
			useChannel(nm, builder, "vibrate:" + spec, 0, true, pattern, null);
			break;
		}
		}
		builder.setDefaults(defaults);

		Notification n = builder.build();
		if (NotificationMirror.isPrioritySupported())
		{
			int priorityArg = action.getArgCount() - 1;
			NotificationMirror.setPriority(n, ExecuteService.getArgInt(context, priorityArg, action, locals) - 3);
		}

		synchronized (postedTitles)
		{
			nm.notify(title, NOTIFICATION_ID, n);
			postedTitles.add(title);
		}
		return ActionResult.OK;
	}

	private void createChannel(NotificationManager nm)
	{
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.channel_actions), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * From 8 on, lights, vibration and sound are the channel's, not the notification's: each
	 * setting of the LED, vibrate and sound forms gets a channel of its own, with only that
	 * setting, made on its first use. colour 0 is no lights; a null pattern is the default one.
	 */
	private void useChannel(NotificationManager nm, Notification.Builder builder, String key, int colour, boolean vibrate,
			long[] pattern, Uri sound)
	{
		if (Build.VERSION.SDK_INT < 26)
			return;
		String id = CHANNEL_ID + ":" + key;
		if (nm.getNotificationChannel(id) == null)
		{
			NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.channel_actions),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableLights(colour != 0);
			channel.setLightColor(colour);
			channel.enableVibration(vibrate);
			channel.setVibrationPattern(pattern);
			channel.setSound(sound, (sound == null) ? null : Notification.AUDIO_ATTRIBUTES_DEFAULT);
			nm.createNotificationChannel(channel);
		}
		builder.setChannelId(id);
	}

	/**
	 * An empty title cancels every notification the actions posted. warnMissing: a title that was
	 * not posted is an error.
	 */
	private ActionResult cancelNotification(String title, boolean warnMissing)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (postedTitles)
		{
			if (title.length() == 0)
			{
				for (String t : postedTitles)
					nm.cancel(t, NOTIFICATION_ID);
				postedTitles.clear();
				return ActionResult.OK;
			}
			boolean posted = postedTitles.remove(title);
			nm.cancel(title, NOTIFICATION_ID);
			if (!posted && warnMissing)
			{
				Logger.warn(LOGTAG, "cancel notification: none titled " + title);
				return ActionResult.Err;
			}
		}
		return ActionResult.OK;
	}

	/**
	 * Writes level, capped at the channel's maximum, to the channel's brightness file.
	 */
	private ActionResult setLight(String channel, int level)
	{
		File file = new File(LEDS_DIR + "/" + channel + "/brightness");
		if (channel.length() == 0 || !file.exists())
		{
			Logger.warn(LOGTAG, "set light: no channel " + channel);
			return ActionResult.Err;
		}
		int max = LightControl.getMax(channel);
		if (max != -1 && level > max)
			level = max;
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(file);
			writer.write(Integer.toString(level));
			return ActionResult.OK;
		}
		catch (IOException e)
		{
			Logger.warn(LOGTAG, "set light: " + file + ": " + e.toString());
			return ActionResult.Err;
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * pattern: off and on times in ms, starting with an off time; null is a bad pattern.
	 */
	private ActionResult vibrate(long[] pattern)
	{
		if (pattern == null)
		{
			Logger.warn(LOGTAG, "vibrate: bad pattern");
			return ActionResult.Err;
		}
		Vibrator vibrator = getVibrator();
		if (vibrator == null)
			return ActionResult.Err;
		vibrator.vibrate(pattern, -1);
		return ActionResult.OK;
	}

	/**
	 * Null (logged) when the device has none.
	 */
	private Vibrator getVibrator()
	{
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null || !vibrator.hasVibrator())
		{
			Logger.warn(LOGTAG, "vibrate: no vibrator");
			return null;
		}
		return vibrator;
	}

	/**
	 * A path from an arg: absolute, or relative to external storage.
	 */
	static File toFile(String path)
	{
		if (path.startsWith("/"))
			return new File(path);
		File root = TaskerUtils.getExternalStorageDir();
		return (root == null) ? new File("/" + path) : new File(root, path);
	}
}
