package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The object a script sees as "tk": it reads and writes the task's local variables and the
 * global ones, flashes text and ends the script. A script runs in a WebView, either a hidden one
 * made by runPureScript (the JavaScript actions) or a web element's own. The end of a script is
 * reported to the handler: what 1 done, 2 error (data: the error bundle), 4 a console line; 3 is
 * the timeout that TimeoutTask sends.
 */
public final class JavaScriptInterface
{
	private static final String LOGTAG = "JSI";

	/**
	 * The script functions that need a window to show, so a script using one runs in an activity.
	 */
	private static final Pattern DIALOG_FUNCTIONS = Pattern.compile("\\b(alert|confirm|prompt)\\s*\\(");

	/**
	 * Plain functions wrapped around the interface, so a script calls flash("x") rather than
	 * tk.flash("x").
	 */
	private static final String[] BUILTIN_FUNCTIONS = { "flash", "global", "setGlobal", "local", "setLocal", "exit" };

	/**
	 * The plain function names a script can call, for the script editor's function picker.
	 */
	public static String[] getBuiltinFunctionNames()
	{
		return BUILTIN_FUNCTIONS.clone();
	}

	private static final String ERROR_MESSAGE_KEY = "msg";
	private static final String ERROR_LINE_KEY = "line";
	private static final String ERROR_SOURCE_KEY = "src";

	private final Context context;
	private final int id;
	private final int priority;
	private final WebView webView;
	private final ScriptHost host;
	private final Bundle localVars;
	private final Handler handler;
	private boolean finished = false;

	public JavaScriptInterface(Context context, int id, int priority, WebView webView, ScriptHost host, Bundle localVars, Handler handler)
	{
		this.context = context;
		this.id = id;
		this.priority = priority;
		this.webView = webView;
		this.host = host;
		this.localVars = (localVars == null) ? new Bundle() : localVars;
		this.handler = handler;
	}

	/**
	 * Runs script in a new hidden WebView, with libs (one path a line) loaded first. With autoExit,
	 * the end of the script's text ends it; otherwise it ends when it calls exit(). Null when the
	 * script can't be started.
	 */
	public static JavaScriptInterface runPureScript(Context context, int id, int priority, boolean autoExit, String script,
			String libs, Bundle vars, Handler handler)
	{
		try
		{
			WebView view = new WebView(context);
			initWebSettings(view);

			final JavaScriptInterface jsi = new JavaScriptInterface(context, id, priority, view, null, vars, handler);
			view.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm)
				{
					jsi.console(cm);
					return true;
				}
			});
			view.addJavascriptInterface(jsi, "tk");

			StringBuilder html = new StringBuilder("<html><head>");
			if (libs != null)
			{
				for (String lib : libs.split("\n"))
				{
					lib = lib.trim();
					if (lib.length() == 0)
						continue;
					String path = lib.startsWith("http") ? lib : libraryUrl(lib);
					html.append("<script src=\"").append(path).append("\"></script>");
				}
			}
			html.append("<script>");
			html.append(getWrappedBuiltinFunctions(script));
			html.append("try {\n").append(script).append("\n");
			if (autoExit)
				html.append("tk._exit();\n");
			html.append("} catch (e) { tk._error(String(e), (e.lineNumber ? e.lineNumber : -1)); }");
			html.append("</script></head><body></body></html>");

			loadDirect(view, html.toString());
			return jsi;
		}
		catch (Exception e)
		{
			Logger.logException(LOGTAG, "runPureScript " + id, e);
			return null;
		}
	}

	private static String libraryUrl(String lib)
	{
		String path = TaskerUtils.toExternalPath(lib);
		return android.net.Uri.fromFile(new File(path == null ? lib : path)).toString();
	}

	public static void initWebSettings(WebView view)
	{
		WebSettings s = view.getSettings();
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		s.setDomStorageEnabled(true);
	}

	/**
	 * The wrappers of the builtin functions that script uses, to be put before it.
	 */
	public static String getWrappedBuiltinFunctions(String script)
	{
		StringBuilder sb = new StringBuilder();
		for (String name : BUILTIN_FUNCTIONS)
		{
			if (script == null || script.contains(name))
				sb.append("function ").append(name).append("() { return tk.").append(name)
					.append(".apply(tk, arguments); }\n");
		}
		return sb.toString();
	}

	public static void loadDirect(WebView view, String html)
	{
		view.loadDataWithBaseURL("file:///", html, "text/html", "UTF-8", null);
	}

	public static boolean scriptHasDialogs(String script)
	{
		return script != null && DIALOG_FUNCTIONS.matcher(script).find();
	}

	/**
	 * The script text of a JavaScriptlet (129: the text of arg 0) or of a JavaScript action (131:
	 * the file named by arg 0); null when the file can't be read.
	 */
	public static String getScriptFromAction(Context context, TaskAction action)
	{
		String arg = action.getStringArg(0).getValue();
		if (action.getCode() == 129)
			return arg;

		String path = TaskerUtils.toExternalPath(VariableUtil.replaceVariables(context, arg, null));
		if (path == null)
			return null;
		return TaskerUtils.readFileText(new File(path));
	}

	public static void flashErrorBundle(Context context, Bundle error)
	{
		TaskerUtils.showError(context, formatError(error));
	}

	public static String formatConsoleMessageForLog(Context context, Bundle b)
	{
		return formatError(b);
	}

	private static String formatError(Bundle b)
	{
		StringBuilder sb = new StringBuilder();
		int line = b.getInt(ERROR_LINE_KEY, -1);
		if (line >= 0)
			sb.append(line).append(": ");
		sb.append(b.getString(ERROR_MESSAGE_KEY));
		String src = b.getString(ERROR_SOURCE_KEY);
		if (src != null && src.length() > 0)
			sb.append(" (").append(src).append(")");
		return sb.toString();
	}

	private static Bundle errorBundle(int id, String message, int line, String source)
	{
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString(ERROR_MESSAGE_KEY, message);
		b.putInt(ERROR_LINE_KEY, line);
		b.putString(ERROR_SOURCE_KEY, source);
		return b;
	}

	private void send(int what, Bundle data)
	{
		if (handler == null)
			return;
		Message m = handler.obtainMessage(what);
		if (data == null)
		{
			data = new Bundle();
			data.putInt("id", id);
		}
		m.setData(data);
		handler.sendMessage(m);
	}

	private void console(ConsoleMessage cm)
	{
		send(4, errorBundle(id, cm.message(), cm.lineNumber(), cm.sourceId()));
	}

	private synchronized boolean finish()
	{
		if (finished)
			return false;
		finished = true;
		return true;
	}

	public Bundle _getLocalVars()
	{
		return localVars;
	}

	public Handler _getHandler()
	{
		return handler;
	}

	public int _getId()
	{
		return id;
	}

	public int _getPriority()
	{
		return priority;
	}

	/**
	 * Stops the script: its page is dropped, and nothing more is reported.
	 */
	public void _stop()
	{
		finish();
		if (webView != null)
		{
			webView.post(new Runnable()
			{
				public void run()
				{
					webView.stopLoading();
					webView.loadUrl("about:blank");
				}
			});
		}
	}

	@JavascriptInterface
	public void _exit()
	{
		if (finish())
			send(1, null);
	}

	@JavascriptInterface
	public void _error(String message, int line)
	{
		if (finish())
			send(2, errorBundle(id, message, line, null));
	}

	@JavascriptInterface
	public void exit()
	{
		_exit();
	}

	@JavascriptInterface
	public void flash(String text)
	{
		TaskerUtils.showLongToast(context, text);
	}

	@JavascriptInterface
	public String global(String name)
	{
		return VariableUtil.getValueOrEmpty(context, withPrefix(name));
	}

	@JavascriptInterface
	public void setGlobal(String name, String value)
	{
		VariableUtil.store(context, withPrefix(name), value);
	}

	@JavascriptInterface
	public String local(String name)
	{
		return localVars.getString(withPrefix(name).toLowerCase());
	}

	@JavascriptInterface
	public void setLocal(String name, String value)
	{
		VariableUtil.storeValue(context, withPrefix(name).toLowerCase(), value, false, localVars);
	}

	private static String withPrefix(String name)
	{
		return (name.length() > 0 && name.charAt(0) == VariableUtil.PREFIX_CHAR) ? name : VariableUtil.PREFIX_CHAR + name;
	}
}
