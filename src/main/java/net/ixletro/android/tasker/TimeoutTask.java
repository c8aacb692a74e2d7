/*
 * When the timer fires, it cancels the proxy's timeout and then reports expiry. With a JavaScript
 * interface present, expiry goes through that interface's handler as message 3; otherwise it goes
 * straight to timedOut.
 */
package net.ixletro.android.tasker;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
	private static final String TAG = "ProxyTransparent";

	final ProxyTransparent proxy;

	TimeoutTask(ProxyTransparent proxy)
	{
		super();
		this.proxy = proxy;
	}

	@Override
	public final void run()
	{
		proxy.cancelTimeout();
		if (proxy.jsInterface != null)
		{
			Logger.debug(TAG, "send timeout");
			proxy.jsInterface._getHandler().sendEmptyMessage(3);
		}
		else
			proxy.timedOut("timerExpiry");
	}
}
