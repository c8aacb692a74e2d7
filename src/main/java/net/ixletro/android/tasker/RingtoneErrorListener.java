/*
 * Logs a ringtone player's error codes and returns false, so the completion listener then releases
 * and removes the player.
 */
package net.ixletro.android.tasker;

import android.media.MediaPlayer;

final class RingtoneErrorListener implements MediaPlayer.OnErrorListener
{
	final RingtoneHandler handler;
	RingtoneErrorListener(RingtoneHandler h)
	{
		handler = h;
	}

	public final boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Logger.warn("E", "rtone: media player onError: " +
				    what +
				    ",!" + extra);
					
		return false; // make completion listener be called too
	}
}
