/*
 * Every message received, whatever its what or data, runs the editor's delayed action for the
 * msgId fixed at construction.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class SceneEditElementHandler extends Handler
{
	final SceneEditElement el;
	final int msgId;
	
	SceneEditElementHandler (SceneEditElement el, int msgId)
	{
		super ();
		this.el = el;
		this.msgId = msgId;
	}

	@Override
	public final void handleMessage (Message msg)
	{
		el.runDelayedAction (msgId);
	}

}
