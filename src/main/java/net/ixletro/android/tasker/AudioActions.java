/*
 * Carries out the audio actions against the AudioManager and reports OK or Err for each. handles
 * says whether a code belongs here, and run carries it out. Any code that ActionSpecs maps to a
 * stream type is a volume change. The other codes switch on their code, most of them reading
 * argument 0 as on or off. Haptic feedback, notification pulse and sound effects write their
 * setting through DisplayActions.putSetting, and the default sounds go through Ringtones after
 * their title is looked up. The only state is the context given at construction.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * The audio actions of group 20 as ExecuteService runs them: the stream volumes, microphone mute,
 * speakerphone, silent mode, the ringer and notification vibrate settings, the system settings
 * sound effects, haptic feedback and notification pulse, and the default ringtones.
 */
final class AudioActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_SOUND_EFFECTS = 136;
	static final int ACTION_HAPTIC_FEEDBACK = 177;
	static final int ACTION_SPEAKERPHONE = 254;
	static final int ACTION_RINGER_VIBRATE = 256;
	static final int ACTION_NOTIFICATION_VIBRATE = 258;
	static final int ACTION_NOTIFICATION_PULSE = 259;
	static final int ACTION_MIC_MUTE = 301;
	static final int ACTION_SILENT_MODE = 310;
	static final int ACTION_RINGTONE = 457;

	/** silent mode choices: off, vibrate, on */
	private static final int[] ringerModes = new int[] { AudioManager.RINGER_MODE_NORMAL,
			AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT };

	private final Context context;

	AudioActions(Context context)
	{
		this.context = context;
	}

	/**
	 * True for the same codes run dispatches: any code with a stream type, plus the nine listed
	 * below.
	 */
	static boolean handles(int code)
	{
		if (ActionSpecs.getStreamType(code) != -1)
			return true;
		switch (code)
		{
		case ACTION_SOUND_EFFECTS:
		case ACTION_HAPTIC_FEEDBACK:
		case ACTION_SPEAKERPHONE:
		case ACTION_RINGER_VIBRATE:
		case ACTION_NOTIFICATION_VIBRATE:
		case ACTION_NOTIFICATION_PULSE:
		case ACTION_MIC_MUTE:
		case ACTION_SILENT_MODE:
		case ACTION_RINGTONE:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		int code = action.getCode();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume actions are recognised by their stream type, not by their code, so they are
		// checked before the switch. -1 means the code has no stream.
		int stream = ActionSpecs.getStreamType(code);
		if (stream != -1)
			return setVolume(am, stream, action, locals);

		// Argument 0 is read as on or off. Silent mode and ringtone read their own arguments
		// instead.
		boolean on = action.getBoolArg(0).getValue();
		switch (code)
		{
		case ACTION_SOUND_EFFECTS:
			// The setting is written first. If that fails, the sound effects are neither loaded
			// nor unloaded.
			if (DisplayActions.putSetting(context, code, on ? 1 : 0) != ActionResult.OK)
				return ActionResult.Err;
			if (on)
				am.loadSoundEffects();
			else
				am.unloadSoundEffects();
			return ActionResult.OK;
		case ACTION_HAPTIC_FEEDBACK:
		case ACTION_NOTIFICATION_PULSE:
			return DisplayActions.putSetting(context, code, on ? 1 : 0);
		case ACTION_SPEAKERPHONE:
			am.setSpeakerphoneOn(on);
			return ActionResult.OK;
		case ACTION_MIC_MUTE:
			am.setMicrophoneMute(on);
			return ActionResult.OK;
		case ACTION_RINGER_VIBRATE:
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					on ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
			return ActionResult.OK;
		case ACTION_NOTIFICATION_VIBRATE:
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					on ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
			return ActionResult.OK;
		case ACTION_SILENT_MODE:
		{
			// Index into ringerModes: 0 normal, 1 vibrate, 2 silent. For example, 2 sets
			// RINGER_MODE_SILENT, while 3 or -1 is logged and fails.
			int mode = ExecuteService.getArgInt(context, 0, action, locals);
			if (mode < 0 || mode >= ringerModes.length)
			{
				Logger.warn(LOGTAG, "silent mode: no mode " + mode);
				return ActionResult.Err;
			}
			try
			{
				am.setRingerMode(ringerModes[mode]);
			}
			catch (SecurityException e)
			{
				// do not disturb access is needed to leave or enter silent mode
				Logger.warn(LOGTAG, "silent mode: " + e.getMessage());
				return ActionResult.Err;
			}
			return ActionResult.OK;
		}
		case ACTION_RINGTONE:
			return setRingtone(action, locals);
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * Args: 0 level (capped at the stream's maximum), 1 show the volume panel, 2 play a sound.
	 */
	private ActionResult setVolume(AudioManager am, int stream, TaskAction action, Bundle locals)
	{
		int level = ExecuteService.getArgInt(context, 0, action, locals);
		// A level above this maximum is lowered to it. For example, 20 on a stream whose maximum
		// is 15 sets 15. Only negative levels fail.
		int max = am.getStreamMaxVolume(stream);
		if (level < 0)
		{
			Logger.warn(LOGTAG, action.getName() + ": bad level " + level);
			return ActionResult.Err;
		}
		if (level > max)
			level = max;
		// Arguments 1 and 2 add FLAG_SHOW_UI and FLAG_PLAY_SOUND. With neither, the volume changes
		// without showing the panel or playing a sound.
		int flags = 0;
		if (action.getBoolArg(1).getValue())
			flags |= AudioManager.FLAG_SHOW_UI;
		if (action.getBoolArg(2).getValue())
			flags |= AudioManager.FLAG_PLAY_SOUND;
		try
		{
			// A SecurityException from the platform is logged and reported as Err rather than
			// passed on to the caller.
			am.setStreamVolume(stream, level, flags);
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, action.getName() + ": " + e.getMessage());
			return ActionResult.Err;
		}
		return ActionResult.OK;
	}

	/**
	 * Args: 0 the type (alarm, notification, ringtone), 1 the title of the sound to make the
	 * default ("Silent" for none); an unknown title is an error.
	 */
	private ActionResult setRingtone(TaskAction action, Bundle locals)
	{
		int typeIndex = ExecuteService.getArgInt(context, 0, action, locals);
		// Only 0 to 2 map to a ringtone type. Any other value fails before the title is looked up.
		if (typeIndex < 0 || typeIndex > 2)
		{
			Logger.warn(LOGTAG, "ringtone: no type " + typeIndex);
			return ActionResult.Err;
		}
		int type = ActionSpecs.getRingtoneType(typeIndex);
		String title = ExecuteService.getArgString(context, 1, action, locals);
		Uri uri = Ringtones.titleToUri(context, type, title);
		// A missing URI is accepted only for the title Silent, in which case setDefaultRingtone is
		// called with null.
		if (uri == null && !title.equals("Silent"))
		{
			Logger.warn(LOGTAG, "ringtone: no sound titled " + title);
			return ActionResult.Err;
		}
		Ringtones.setDefaultRingtone(context, type, uri);
		return ActionResult.OK;
	}
}
