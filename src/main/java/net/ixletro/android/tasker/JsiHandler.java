/*
 * Turns numbered messages from the JavaScript interface into task stops on the proxy. Message 1
 * ends normally and hands over the interface's local variables. Message 2 flashes the error bundle
 * and stops with an error. Message 3, which TimeoutTask sends, stops as a timeout. Any other code
 * is logged and stops with an error, still passing the local variables.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class JsiHandler extends Handler
{
	private static final String TAG = "ProxyTransparent";

	final ProxyTransparent proxy;

	JsiHandler(ProxyTransparent proxy)
	{
		super();
		this.proxy = proxy;
	}

	@Override
	public final void handleMessage(Message m)
	{
		switch (m.what)
		{
		case 1:
			Logger.debug(TAG, "jsi exit have vars " + (proxy.jsInterface._getLocalVars() != null));
			proxy.stopTask("jsiExit", ExitState.None, proxy.jsInterface._getLocalVars());
		break;
		case 2:
			Logger.debug(TAG, "jsi error");
			JavaScriptInterface.flashErrorBundle(proxy, m.getData());
			proxy.stopTask("jsiError", ExitState.Error, null);
		break;
		case 3:
			Logger.debug(TAG, "jsi timeout");
			proxy.stopTask("jsiTimeout", ExitState.Error, null);
		break;
		default:
			Logger.warn(TAG, "jsiHandler: unexpected JSI what " + m.what);
			proxy.stopTask("jsiUnknown", ExitState.Error, proxy.jsInterface._getLocalVars());
		}
	}


}
