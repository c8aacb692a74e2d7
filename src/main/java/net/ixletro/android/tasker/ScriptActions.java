package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The script actions of group 103 as ExecuteService runs them: JavaScriptlet (129) and
 * JavaScript (131) run in a hidden WebView through the service's ScriptHandler, or, when the
 * script shows dialogs, in the ProxyTransparent activity; the script reads and writes the run's
 * local variables, and the action waits until the script ends or its timeout (arg 3, seconds)
 * passes. Run shell (123) runs a command line, optionally as root, and stores its output, errors
 * and exit code in the variables of args 3, 4 and 5. Run script (112) has the script
 * interpreter app run the named script from its scripts folder, in a terminal (arg 1) or in the
 * background, with the parameters of arg 2.
 */
final class ScriptActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_RUN_SCRIPT = 112;
	static final int ACTION_RUN_SHELL = 123;
	static final int ACTION_JAVASCRIPTLET = 129;
	static final int ACTION_JAVASCRIPT = 131;

	/** the script interpreter app and its public launch intents */
	private static final String SCRIPT_PACKAGE = "com.googlecode.android_scripting";
	private static final String SCRIPT_LAUNCH_BACKGROUND = SCRIPT_PACKAGE + ".action.LAUNCH_BACKGROUND_SCRIPT";
	private static final String SCRIPT_LAUNCH_TERMINAL = SCRIPT_PACKAGE + ".action.LAUNCH_FOREGROUND_SCRIPT";
	private static final String SCRIPTS_DIR = "sl4a/scripts";

	/** ids of the scripts, distinct from the test runs of the action editor */
	private static int nextScriptId = 1000;

	/** script id -> the end state of a script run in ProxyTransparent, once it is over */
	private static final Map<Integer, ExitState> proxyResults = new HashMap<Integer, ExitState>();

	private final ExecuteService service;

	ScriptActions(ExecuteService service)
	{
		this.service = service;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_RUN_SCRIPT:
		case ACTION_RUN_SHELL:
		case ACTION_JAVASCRIPTLET:
		case ACTION_JAVASCRIPT:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_JAVASCRIPTLET:
		case ACTION_JAVASCRIPT:
			return runJavaScript(action, locals);
		case ACTION_RUN_SHELL:
			return runShell(action, locals);
		case ACTION_RUN_SCRIPT:
			return runScript(action, locals);
		default:
			return ActionResult.Err;
		}
	}

	private static synchronized int newScriptId()
	{
		return nextScriptId++;
	}

	/**
	 * arg 0 the script (129) or its file (131), arg 1 the libraries, one a line, arg 2 auto exit,
	 * arg 3 the timeout in seconds.
	 */
	private ActionResult runJavaScript(TaskAction action, Bundle locals)
	{
		String script = JavaScriptInterface.getScriptFromAction(service, action);
		if (script == null)
		{
			Logger.warn(LOGTAG, action.getName() + ": no script");
			return ActionResult.Err;
		}
		String libs = ExecuteService.getArgString(service, 1, action, locals);
		boolean autoExit = action.getBoolArg(2).getValue();
		long timeout = TimeUnit.SECONDS.toMillis(Math.max(1, ExecuteService.getArgInt(service, 3, action, locals)));
		int id = newScriptId();

		if (JavaScriptInterface.scriptHasDialogs(script))
			return runInProxy(id, script, libs, autoExit, timeout, locals);

		// the bundle is handed over as it is, so what the script sets lands in the run's locals
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putInt("p", 0);
		b.putBoolean("ae", autoExit);
		b.putString("s", script);
		b.putString("l", libs);
		b.putBundle("b", locals);
		final boolean[] loaded = new boolean[1];
		Message m = service.scriptHandler.obtainMessage(0);
		m.setData(b);
		service.scriptHandler.sendMessage(m);
		// the handler takes its messages in order: when this runs, the script is registered or failed
		service.scriptHandler.post(new Runnable()
		{
			public void run()
			{
				synchronized (loaded)
				{
					loaded[0] = true;
				}
			}
		});

		long end = System.currentTimeMillis() + timeout;
		while (true)
		{
			boolean done;
			synchronized (loaded)
			{
				done = loaded[0];
			}
			if (done)
			{
				synchronized (service.jsInterfaces)
				{
					if (!service.jsInterfaces.containsKey(id))
						return ActionResult.OK;
				}
			}
			if (System.currentTimeMillis() >= end)
			{
				Logger.warn(LOGTAG, action.getName() + ": timeout");
				// after the start message, so a script that started late is stopped too
				final int scriptId = id;
				service.scriptHandler.post(new Runnable()
				{
					public void run()
					{
						service.scriptFinished(scriptId, true);
					}
				});
				return ActionResult.Err;
			}
			sleep(50);
		}
	}

	/**
	 * Runs the script in ProxyTransparent and waits for it to report its end.
	 */
	private ActionResult runInProxy(int id, String script, String libs, boolean autoExit, long timeout, Bundle locals)
	{
		Intent i = new Intent(service, ProxyTransparent.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(ProxyTransparent.EXTRA_ID, id);
		i.putExtra(ProxyTransparent.EXTRA_SCRIPT, script);
		i.putExtra(ProxyTransparent.EXTRA_LIBS, libs);
		i.putExtra(ProxyTransparent.EXTRA_AUTO_EXIT, autoExit);
		i.putExtra(ProxyTransparent.EXTRA_TIMEOUT, timeout);
		ProxyTransparent.putLocals(id, locals);
		service.startActivity(i);

		// the proxy has its own timer; a little longer here for an activity that never came up
		long end = System.currentTimeMillis() + timeout + 5000;
		while (System.currentTimeMillis() < end)
		{
			ExitState state;
			synchronized (proxyResults)
			{
				state = proxyResults.remove(id);
			}
			if (state != null)
				return (state == ExitState.None) ? ActionResult.OK : ActionResult.Err;
			sleep(50);
		}
		ProxyTransparent.putLocals(id, null);
		Logger.warn(LOGTAG, "script " + id + ": no end from the proxy");
		return ActionResult.Err;
	}

	/**
	 * Called by ProxyTransparent when its script id is over.
	 */
	static void proxyFinished(int id, ExitState state)
	{
		synchronized (proxyResults)
		{
			proxyResults.put(id, state);
		}
	}

	/**
	 * Asks the script interpreter app to run arg 0 from its scripts folder.
	 */
	private ActionResult runScript(TaskAction action, Bundle locals)
	{
		String name = ExecuteService.getArgString(service, 0, action, locals).trim();
		File script = new File(TaskerUtils.toExternalPath(SCRIPTS_DIR), name);
		Intent i = new Intent(action.getBoolArg(1).getValue() ? SCRIPT_LAUNCH_TERMINAL : SCRIPT_LAUNCH_BACKGROUND);
		i.setComponent(new ComponentName(SCRIPT_PACKAGE, SCRIPT_PACKAGE + ".activity.ScriptingLayerServiceLauncher"));
		i.putExtra(SCRIPT_PACKAGE + ".extra.SCRIPT_PATH", script.getPath());
		String params = ExecuteService.getArgString(service, 2, action, locals);
		if (params.length() > 0)
			i.putExtra(SCRIPT_PACKAGE + ".extra.SCRIPT_PARAMS", params);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			service.startActivity(i);
			return ActionResult.OK;
		}
		catch (android.content.ActivityNotFoundException e)
		{
			Logger.warn(LOGTAG, "run script: no script interpreter app");
			return ActionResult.Err;
		}
	}

	/**
	 * arg 0 the command, arg 1 the timeout in seconds (0: none), arg 2 as root, args 3, 4, 5 the
	 * variables for output, errors and the exit code.
	 */
	private ActionResult runShell(TaskAction action, Bundle locals)
	{
		String command = ExecuteService.getArgString(service, 0, action, locals);
		int timeout = ExecuteService.getArgInt(service, 1, action, locals);
		boolean root = action.getBoolArg(2).getValue();
		try
		{
			ProcessBuilder pb = root ? new ProcessBuilder("su", "-c", command) : new ProcessBuilder("sh", "-c", command);
			final Process p = pb.start();
			final StringBuilder out = new StringBuilder();
			final StringBuilder err = new StringBuilder();
			Thread outReader = readInto(p.getInputStream(), out);
			Thread errReader = readInto(p.getErrorStream(), err);
			int code;
			if (timeout > 0)
			{
				if (!p.waitFor(timeout, TimeUnit.SECONDS))
				{
					p.destroy();
					Logger.warn(LOGTAG, "run shell: timeout");
					return ActionResult.Err;
				}
				code = p.exitValue();
			}
			else
				code = p.waitFor();
			outReader.join();
			errReader.join();
			store(action, 3, out.toString(), locals);
			store(action, 4, err.toString(), locals);
			store(action, 5, Integer.toString(code), locals);
			return (code == 0) ? ActionResult.OK : ActionResult.Err;
		}
		catch (Exception e)
		{
			Logger.logException(LOGTAG, "run shell", e);
			return ActionResult.Err;
		}
	}

	private void store(TaskAction action, int argIndex, String value, Bundle locals)
	{
		String var = action.getStringArg(argIndex).getValue();
		if (var.length() == 0)
			return;
		// output lines without the last line end
		if (value.endsWith("\n"))
			value = value.substring(0, value.length() - 1);
		VariableUtil.storeValue(service, var, value, true, locals);
	}

	private static Thread readInto(final java.io.InputStream in, final StringBuilder sb)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = r.readLine()) != null)
						sb.append(line).append('\n');
					r.close();
				}
				catch (java.io.IOException e)
				{
					Logger.warn(LOGTAG, "run shell: read: " + e.getMessage());
				}
			}
		});
		t.start();
		return t;
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
