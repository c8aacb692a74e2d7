package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * A see-through activity that runs a script which shows dialogs (alert, confirm, prompt), which
 * need a window. The script's WebView shows the dialogs; the script's end, error or timeout
 * (JsiHandler, TimeoutTask) finishes the activity and reports the end to the runner, whose
 * local variables the script has worked on.
 */
public class ProxyTransparent extends Activity
{
	private static final String TAG = "ProxyTransparent";

	static final String EXTRA_ID = "id";
	static final String EXTRA_SCRIPT = "s";
	static final String EXTRA_LIBS = "l";
	static final String EXTRA_AUTO_EXIT = "ae";
	static final String EXTRA_TIMEOUT = "to";

	/** script id -> the local variables of the run waiting for it */
	private static final Map<Integer, Bundle> pendingLocals = new HashMap<Integer, Bundle>();

	JavaScriptInterface jsInterface = null;

	private int id = -1;
	private Timer timer = null;
	private boolean stopped = false;

	static void putLocals(int id, Bundle locals)
	{
		synchronized (pendingLocals)
		{
			if (locals == null)
				pendingLocals.remove(id);
			else
				pendingLocals.put(id, locals);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		id = i.getIntExtra(EXTRA_ID, -1);
		String script = i.getStringExtra(EXTRA_SCRIPT);
		Bundle locals;
		synchronized (pendingLocals)
		{
			locals = pendingLocals.remove(id);
		}
		if (script == null)
		{
			stopTask("noScript", ExitState.Error, null);
			return;
		}

		WebView view = new WebView(this);
		JavaScriptInterface.initWebSettings(view);
		view.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView v, String url, String message, JsResult result)
			{
				// the WebView shows its own dialog
				return false;
			}
		});
		setContentView(view);

		JsiHandler handler = new JsiHandler(this);
		jsInterface = new JavaScriptInterface(this, id, 0, view, null, locals, handler);
		view.addJavascriptInterface(jsInterface, "tk");

		boolean autoExit = i.getBooleanExtra(EXTRA_AUTO_EXIT, true);
		StringBuilder html = new StringBuilder("<html><head><script>");
		html.append(JavaScriptInterface.getWrappedBuiltinFunctions(script));
		html.append("try {\n").append(script).append("\n");
		if (autoExit)
			html.append("tk._exit();\n");
		html.append("} catch (e) { tk._error(String(e), (e.lineNumber ? e.lineNumber : -1)); }");
		html.append("</script></head><body></body></html>");
		JavaScriptInterface.loadDirect(view, html.toString());

		long timeout = i.getLongExtra(EXTRA_TIMEOUT, 0);
		if (timeout > 0)
		{
			timer = new Timer();
			timer.schedule(new TimeoutTask(this), timeout);
		}
	}

	synchronized void cancelTimeout()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * The timer ran out with no script running.
	 */
	void timedOut(String reason)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				stopTask("timedOut", ExitState.Error, null);
			}
		});
	}

	/**
	 * Ends the script (reason is logged), tells the runner how it ended and closes the activity.
	 * vars: the local variables the script leaves, already the run's own.
	 */
	void stopTask(String reason, ExitState state, Bundle vars)
	{
		if (stopped)
			return;
		stopped = true;
		Logger.debug(TAG, "stopTask: " + reason + " " + state + (vars == null ? "" : ", " + vars.size() + " vars"));
		cancelTimeout();
		if (jsInterface != null && state != ExitState.None)
			jsInterface._stop();
		ScriptActions.proxyFinished(id, state);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		cancelTimeout();
		if (!stopped)
			stopTask("destroyed", ExitState.Cancelled, null);
		super.onDestroy();
	}
}
