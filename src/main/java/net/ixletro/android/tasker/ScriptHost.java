package net.ixletro.android.tasker;

/**
 * The one host of the script bridges that web elements give their pages (JavaScriptInterface),
 * as against scripts run on their own, which have none.
 */
public final class ScriptHost
{
	private static ScriptHost instance = null;

	private ScriptHost()
	{
	}

	public static synchronized ScriptHost getInstance()
	{
		if (instance == null)
			instance = new ScriptHost();
		return instance;
	}
}
