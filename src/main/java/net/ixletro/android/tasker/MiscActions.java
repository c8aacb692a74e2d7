package net.ixletro.android.tasker;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The misc actions of group 70 as ExecuteService runs them: say (559) and say to file (699)
 * through TextToSpeech, shut up (697), search (100), send intent (877), set clipboard (105),
 * reboot (59) and setcpu (915) as root, GPS status (332, through the settings widget's toggle),
 * set time zone (440), get fix (902) and stop fix (901) through the service's GPS and
 * network listeners, which store the fix in the location variables, and the file tests of test
 * (115).
 */
final class MiscActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_REBOOT = 59;
	static final int ACTION_SEARCH = 100;
	static final int ACTION_SET_CLIPBOARD = 105;
	static final int ACTION_SAY = 559;
	static final int ACTION_SHUT_UP = 697;
	static final int ACTION_SAY_TO_FILE = 699;
	static final int ACTION_SEND_INTENT = 877;
	static final int ACTION_STOP_FIX = 901;
	static final int ACTION_GET_FIX = 902;
	static final int ACTION_GPS_STATUS = 332;
	static final int ACTION_SETCPU = 915;
	static final int ACTION_SET_TIMEZONE = 440;
	static final int ACTION_TEST = 115;

	/** the sources of get and stop fix (arg 0); any other value is both */
	private static final int SOURCE_GPS = 0;
	private static final int SOURCE_NET = 1;

	/** the longest wait for the speech engine to start and to finish speaking (s) */
	private static final int TTS_TIMEOUT = 60;

	/** the engine that is speaking, for shut up */
	private static TextToSpeech speaking = null;

	private final ExecuteService context;

	MiscActions(ExecuteService context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_REBOOT:
		case ACTION_SEARCH:
		case ACTION_SET_CLIPBOARD:
		case ACTION_SAY:
		case ACTION_SHUT_UP:
		case ACTION_SAY_TO_FILE:
		case ACTION_SEND_INTENT:
		case ACTION_STOP_FIX:
		case ACTION_GET_FIX:
		case ACTION_GPS_STATUS:
		case ACTION_SETCPU:
		case ACTION_SET_TIMEZONE:
		case ACTION_TEST:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_SEARCH:
		{
			Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
			i.putExtra(SearchManager.QUERY, ExecuteService.getArgString(context, 0, action, locals));
			return AppActions.start(context, i);
		}
		case ACTION_TEST:
			return testFile(action, locals);
		case ACTION_SET_CLIPBOARD:
			return setClipboard(ExecuteService.getArgString(context, 0, action, locals), action.getBoolArg(1).getValue());
		case ACTION_SEND_INTENT:
			return sendIntent(action, locals);
		case ACTION_GET_FIX:
			return getFix(action, locals);
		case ACTION_GPS_STATUS:
		{
			android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean on = action.getBoolArg(0).getValue();
			if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) == on)
				return ActionResult.OK;
			// the settings widget's GPS button toggles it
			Intent i = new Intent();
			i.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			i.addCategory(Intent.CATEGORY_ALTERNATIVE);
			i.setData(Uri.parse("custom:3"));
			context.sendBroadcast(i);
			return ActionResult.OK;
		}
		case ACTION_SETCPU:
			return setCpu(action, locals);
		case ACTION_SET_TIMEZONE:
		{
			String id = ExecuteService.getArgString(context, 0, action, locals).trim();
			if (!java.util.Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(id))
				return ActionResult.Err;
			((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone(id);
			return ActionResult.OK;
		}
		case ACTION_STOP_FIX:
		{
			int source = ExecuteService.getArgInt(context, 0, action, locals);
			context.stopLocationListeners(source != SOURCE_NET, source != SOURCE_GPS, true, true);
			context.checkFinished();
			return ActionResult.OK;
		}
		case ACTION_SAY:
		case ACTION_SAY_TO_FILE:
			return say(action, locals);
		case ACTION_SHUT_UP:
			synchronized (MiscActions.class)
			{
				if (speaking != null)
					speaking.stop();
			}
			return ActionResult.OK;
		case ACTION_REBOOT:
		{
			int mode = ExecuteService.getArgInt(context, 0, action, locals);
			if (mode < 0 || mode >= ActionSpecs.rebootModes.length)
				return ActionResult.Err;
			String m = ActionSpecs.rebootModes[mode];
			String command = m.equals("shutdown") ? "reboot -p" : m.equals("normal") ? "reboot" : "reboot " + m;
			try
			{
				Process p = new ProcessBuilder("su", "-c", command).start();
				return (p.waitFor() == 0) ? ActionResult.OK : ActionResult.Err;
			}
			catch (Exception e)
			{
				Logger.warn(LOGTAG, "reboot: " + e.getMessage());
				return ActionResult.Err;
			}
		}
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * arg 0 the source (0 GPS, 1 network, 2 any), arg 1 the timeout (s), arg 2 go on at once
	 * without waiting for the fix, arg 3 keep tracking after the fix. Waits until the fix came
	 * (the listeners stop themselves) or the timeout passed.
	 */
	private ActionResult getFix(TaskAction action, Bundle locals)
	{
		int source = ExecuteService.getArgInt(context, 0, action, locals);
		boolean gps = source != SOURCE_NET, net = source != SOURCE_GPS;
		long timeout = ExecuteService.getArgInt(context, 1, action, locals) * 1000L;
		context.continuousLocation = action.getBoolArg(3).getValue();
		if (!context.startLocationListeners(gps, net))
			return ActionResult.Err;
		if (action.getBoolArg(2).getValue())
			return ActionResult.OK;
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end)
		{
			if ((gps && context.lastGpsLocation != null) || !context.isLocating(gps, net))
				return ActionResult.OK;
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!context.continuousLocation)
			context.stopLocationListeners(gps, net, true, true);
		Logger.warn(LOGTAG, "get fix: timeout");
		return ActionResult.Err;
	}

	/**
	 * arg 0 the core, arg 1 the governor, args 2 and 3 the lowest and highest frequency (kHz),
	 * each left as it is when not given.
	 */
	private ActionResult setCpu(TaskAction action, Bundle locals)
	{
		int core = ExecuteService.getArgInt(context, 0, action, locals);
		String governor = ExecuteService.getArgString(context, 1, action, locals).trim();
		int min = ExecuteService.getArgInt(context, 2, action, locals);
		int max = ExecuteService.getArgInt(context, 3, action, locals);
		String dir = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/";
		StringBuilder cmd = new StringBuilder();
		if (governor.length() > 0)
		{
			if (!CpuControl.isValidGovernor(core, governor))
				return ActionResult.Err;
			cmd.append("echo ").append(governor).append(" > ").append(dir).append("scaling_governor;");
		}
		if (max > 0)
			cmd.append("echo ").append(max).append(" > ").append(dir).append("scaling_max_freq;");
		if (min > 0)
			cmd.append("echo ").append(min).append(" > ").append(dir).append("scaling_min_freq;");
		if (cmd.length() == 0)
			return ActionResult.OK;
		try
		{
			Process p = new ProcessBuilder("su", "-c", cmd.toString()).start();
			return (p.waitFor() == 0) ? ActionResult.OK : ActionResult.Err;
		}
		catch (Exception e)
		{
			Logger.warn(LOGTAG, "setcpu: " + e.getMessage());
			return ActionResult.Err;
		}
	}


	/**
	 * append: text goes after what the clipboard holds.
	 */
	private ActionResult setClipboard(String text, boolean append)
	{
		if (append)
		{
			ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData old = (cm == null) ? null : cm.getPrimaryClip();
			if (old != null && old.getItemCount() > 0 && old.getItemAt(0).getText() != null)
				text = old.getItemAt(0).getText() + text;
		}
		ClipboardManagerMirror.setPrimaryClip(context, ClipDataMirror.newPlainText("", text));
		return ActionResult.OK;
	}

	/**
	 * Test types 0-4 (ActionSpecs.addFileTestActions) store the directory, modification time (s),
	 * name, size (bytes) and MIME type of the file of arg 1 into the variable of arg 2. A missing
	 * file fails; other test types are not run here.
	 */
	private ActionResult testFile(TaskAction action, Bundle locals)
	{
		int type = ExecuteService.getArgInt(context, 0, action, locals);
		File f = new File(TaskerUtils.toExternalPath(ExecuteService.getArgString(context, 1, action, locals).trim()));
		if (type < 0 || type > 4)
		{
			Logger.error(LOGTAG, "test: unhandled test type " + type);
			return ActionResult.Err;
		}
		if (!f.exists())
			return ActionResult.Err;
		String[] values = { f.getParent(), String.valueOf(f.lastModified() / 1000), f.getName(), String.valueOf(f.length()),
				TaskerUtils.getMimeType(f) };
		VariableUtil.storeValue(context, action.getStringArg(2).getValue().trim(), values[type], true, locals);
		return ActionResult.OK;
	}

	/**
	 * arg 0 action, 1 category (ActionSpecs.getCategory), 2 mime type, 3 data, 4 and 5 extras as
	 * key:value, 6 package, 7 class, 8 target (ActionSpecs.componentTypes: receiver, activity,
	 * service).
	 */
	private ActionResult sendIntent(TaskAction action, Bundle locals)
	{
		Intent i = new Intent();
		String act = ExecuteService.getArgString(context, 0, action, locals).trim();
		if (act.length() > 0)
			i.setAction(act);
		String cat = ActionSpecs.getCategory(ExecuteService.getArgInt(context, 1, action, locals));
		if (cat != null)
			i.addCategory(cat);
		String mime = ExecuteService.getArgString(context, 2, action, locals).trim();
		String data = ExecuteService.getArgString(context, 3, action, locals).trim();
		if (data.length() > 0 && mime.length() > 0)
			i.setDataAndType(Uri.parse(data), mime);
		else if (data.length() > 0)
			i.setData(Uri.parse(data));
		else if (mime.length() > 0)
			i.setType(mime);
		for (int arg = 4; arg <= 5; arg++)
		{
			String extra = ExecuteService.getArgString(context, arg, action, locals);
			int colon = extra.indexOf(':');
			if (colon > 0)
				i.putExtra(extra.substring(0, colon).trim(), extra.substring(colon + 1));
		}
		String pkg = ExecuteService.getArgString(context, 6, action, locals).trim();
		String cls = ExecuteService.getArgString(context, 7, action, locals).trim();
		if (pkg.length() > 0 && cls.length() > 0)
			i.setClassName(pkg, cls);
		else if (pkg.length() > 0)
			i.setPackage(pkg);

		switch (ExecuteService.getArgInt(context, 8, action, locals))
		{
		case 1:
			return AppActions.start(context, i);
		case 2:
			return (context.startService(i) != null) ? ActionResult.OK : ActionResult.Err;
		default:
			context.sendBroadcast(i);
			return ActionResult.OK;
		}
	}

	/**
	 * arg 0 the text, arg 1 the engine (package[:voice]), 559: arg 2 the stream, 699: arg 2 the
	 * file; arg 3 pitch and arg 4 speed, 1..10 with 5 normal. Waits until the text is spoken.
	 */
	private ActionResult say(TaskAction action, Bundle locals)
	{
		String text = ExecuteService.getArgString(context, 0, action, locals);
		String engine = ExecuteService.getArgString(context, 1, action, locals).trim();
		int colon = engine.indexOf(':');
		if (colon >= 0)
			engine = engine.substring(0, colon);
		final CountDownLatch ready = new CountDownLatch(1);
		final int[] status = { TextToSpeech.ERROR };
		TextToSpeech.OnInitListener onInit = new TextToSpeech.OnInitListener()
		{
			public void onInit(int s)
			{
				status[0] = s;
				ready.countDown();
			}
		};
		TextToSpeech tts = (engine.length() > 0) ? new TextToSpeech(context, onInit, engine) : new TextToSpeech(context, onInit);
		try
		{
			if (!ready.await(TTS_TIMEOUT, TimeUnit.SECONDS) || status[0] != TextToSpeech.SUCCESS)
			{
				Logger.warn(LOGTAG, "say: no speech engine");
				return ActionResult.Err;
			}
			tts.setPitch(ExecuteService.getArgInt(context, 3, action, locals) / 5f);
			tts.setSpeechRate(ExecuteService.getArgInt(context, 4, action, locals) / 5f);
			final CountDownLatch done = new CountDownLatch(1);
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
			{
				public void onStart(String id)
				{
				}

				public void onDone(String id)
				{
					done.countDown();
				}

				public void onError(String id)
				{
					done.countDown();
				}
			});
			Bundle params = new Bundle();
			int result;
			if (action.getCode() == ACTION_SAY_TO_FILE)
			{
				File f = new File(TaskerUtils.toExternalPath(ExecuteService.getArgString(context, 2, action, locals).trim()));
				result = tts.synthesizeToFile(text, params, f, "say");
			}
			else
			{
				int[] streams = { AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
						AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION };
				int stream = ExecuteService.getArgInt(context, 2, action, locals);
				if (stream >= 0 && stream < streams.length)
					params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streams[stream]);
				synchronized (MiscActions.class)
				{
					speaking = tts;
				}
				result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "say");
			}
			if (result != TextToSpeech.SUCCESS)
				return ActionResult.Err;
			done.await(TTS_TIMEOUT, TimeUnit.SECONDS);
			return ActionResult.OK;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return ActionResult.Err;
		}
		finally
		{
			synchronized (MiscActions.class)
			{
				if (speaking == tts)
					speaking = null;
			}
			tts.shutdown();
		}
	}
}
