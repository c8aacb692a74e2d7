/*
 * Static front over android.util.Log. Debug calls go to Log.d, info to Log.i, warnings to Log.w
 * and errors to Log.e, and each alias forwards to one of these. The initialized flag is separate
 * from logging: init sets it and shutdown clears it. No logging method reads the flag, so messages
 * are written whether or not init ran. init ignores its context.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log, over android.util.Log. init() is called once at start; until then
 * isInitialized() is false (CrashHandler checks it) and shutdown() turns it off again.
 */
public final class Logger
{
	private static boolean initialized = false;

	/**
	 * No instances; every member is static.
	 */
	private Logger()
	{
	}

	public static void init(Context context)
	{
		initialized = true;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static void shutdown()
	{
		initialized = false;
	}

	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void log(String tag, String message)
	{
		debug(tag, message);
	}

	/**
	 * Despite the name, this goes through logException to Log.d, at debug level, with the trace.
	 */
	public static void log(String tag, String message, Throwable t)
	{
		logException(tag, message, t);
	}

	public static void logIf(String tag, boolean condition, String message)
	{
		// The message string is built by the caller even when condition is false.
		if (condition)
			debug(tag, message);
	}

	public static void logException(String tag, String message, Throwable t)
	{
		Log.d(tag, message, t);
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void logInfo(String tag, String message)
	{
		info(tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void logWarning(String tag, String message)
	{
		warn(tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}

	public static void logError(String tag, String message)
	{
		error(tag, message);
	}

	public static void error(String tag, String message, Throwable t)
	{
		Log.e(tag, message, t);
	}

	public static void errorException(String tag, String message, Throwable t)
	{
		error(tag, message, t);
	}

	public static void exception(String tag, String message, Throwable t)
	{
		error(tag, message, t);
	}

	public static String stackTraceToString(Throwable t)
	{
		StringWriter out = new StringWriter();
		// The text includes the causes printed under the trace.
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String stackTrace()
	{
		// The new Throwable records the stack at this call, so its top frame is stackTrace itself.
		return stackTraceToString(new Throwable());
	}
}
