/*
 * When a player completes, releases it and removes it from the shared ringtonePlayers list, so
 * finished players are not kept there.
 */
package net.ixletro.android.tasker;

import android.media.MediaPlayer;

final class RingtoneCompletionListener implements MediaPlayer.OnCompletionListener
{
	final RingtoneHandler handler;
	RingtoneCompletionListener(RingtoneHandler h)
	{
		handler = h;
	}

	public final void onCompletion(MediaPlayer mp)
	{
		Logger.debug("E", "rtone: media player onCompletion");

		try
		{
			if (mp != null)
		    	mp.release();
		}
		catch (Exception e)
		{
			Logger.logException("E", "rtone: onCompletion exception", e);
		}

		// Locks the list as RingtoneHandler does when adding; only the first equal entry is
		// removed, even if release threw.
		synchronized (ExecuteService.ringtonePlayers) 
		{
	    	 for (int i = 0; i < ExecuteService.ringtonePlayers.size(); i++)
	    		 if (((MediaPlayer)(ExecuteService.ringtonePlayers.get(i))).equals(mp))
	    		 {
	    			 ExecuteService.ringtonePlayers.remove(i);
	    			 break;
	    		 }
		}
	}
}
