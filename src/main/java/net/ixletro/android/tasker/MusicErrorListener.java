/*
 * Logs media player errors with their what and extra codes for the service and does nothing else.
 */
package net.ixletro.android.tasker;

import android.media.MediaPlayer;

final class MusicErrorListener implements MediaPlayer.OnErrorListener
{
	final ExecuteService service;
	MusicErrorListener(ExecuteService s)
	{
		service = s;
	}
	
	public final boolean onError(MediaPlayer mp, int what, int extra) 
	{
		Logger.warn("E", "playMusicFile: media player onError: " +
				  what +
				  "," + extra);
				
		return false; // make completion listener be called too
	}
}
