/*
 * Plays one ringtone per message. It reads a uri and stream type from the message data, starts a
 * non-looping player with completion and error listeners, and adds the player to the shared
 * ringtonePlayers list.
 */
package net.ixletro.android.tasker;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;

final class RingtoneHandler extends Handler
{
	WeakReference serviceRef;

	RingtoneHandler(ExecuteService s) {
		serviceRef = new WeakReference(s);
	}
						
	public final void handleMessage(Message msg)
	{
		// Because the service is held weakly, a message that arrives after the service is
		// collected is dropped.
		ExecuteService service = (ExecuteService)(serviceRef.get());
		if (service == null)
			return;

		Bundle b = msg.getData();
		String uriString = b.getString("uri");
	    final int streamType = b.getInt("stream");
	    MediaPlayer m = new MediaPlayer();
	    m.setOnCompletionListener(new RingtoneCompletionListener(this));
	    m.setOnErrorListener(new RingtoneErrorListener(this));
	    try
	    {
	        m.setLooping(false);
	        m.setAudioStreamType(streamType);
	        m.setDataSource(service, Uri.parse(uriString));
	        m.prepare();
	        m.start();
	    }
	    catch (IOException e) 
	    {
	    	Logger.logException("E", "rtone: " + uriString, e);
	    }
	    
	    // The player is listed even when setup threw an IOException.
	    synchronized (ExecuteService.ringtonePlayers) 
	    {
	        ExecuteService.ringtonePlayers.add(m);
	    }
	}
}
