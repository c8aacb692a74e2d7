/*
 * Carries out the network task actions: handles tells whether a code belongs here, and run
 * switches on the code, reading arguments through ExecuteService with the task's local variables.
 * Most cases switch a radio or setting through the platform or the Mirror and Compat helpers and
 * turn the outcome into OK or Err, while view URL and e-mail start an activity through AppActions.
 * HTTP get and post build a URL, send it with HttpURLConnection, keep the response code and body
 * in built-in variables or a file, and succeed only on a 2xx code. The only state is the Context
 * given at construction.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The net actions of group 80 as ExecuteService runs them: wifi, bluetooth and its name,
 * airplane mode, auto sync, mobile data, network mode, wifi sleep policy, WiMAX, tethering, view URL, e-mail compose and HTTP get and
 * post. An HTTP request stores the response code in %HTTPR and the page in the file of arg 6,
 * or, with no file, in %HTTPD.
 */
final class NetActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_VIEW_URL = 104;
	static final int ACTION_TETHER_WIFI = 113;
	static final int ACTION_TETHER_USB = 114;
	static final int ACTION_HTTP_POST = 116;
	static final int ACTION_HTTP_GET = 118;
	static final int ACTION_EMAIL_COMPOSE = 125;
	static final int ACTION_BLUETOOTH_STATUS = 294;
	static final int ACTION_BLUETOOTH_NAME = 295;
	static final int ACTION_AUTO_SYNC = 331;
	static final int ACTION_AIRPLANE_MODE = 333;
	static final int ACTION_WIFI_STATUS = 425;
	static final int ACTION_MOBILE_DATA = 433;
	static final int ACTION_WIFI_SLEEP_POLICY = 427;
	static final int ACTION_WIMAX_STATUS = 439;
	static final int ACTION_MOBILE_NETWORK_MODE = 735;

	/** the phone app's receiver of a network mode change (ActionSpecs checks it is there) */
	private static final String ACTION_MODIFY_NETWORK_MODE = "com.android.internal.telephony.MODIFY_NETWORK_MODE";
	private static final String EXTRA_NETWORK_MODE = "networkMode";

	/** built-in variable indexes (VariableUtil) */
	private static final int VAR_HTTPR = 40;
	private static final int VAR_HTTPD = 41;

	/**
	 * Used for system services, settings, broadcasts and argument lookup; the wifi manager is
	 * taken from its application context instead.
	 */
	private final Context context;

	NetActions(Context context)
	{
		this.context = context;
	}

	/**
	 * Lists the same codes that run has cases for; a new action must go in both places, or run
	 * reaches its default and returns Err.
	 */
	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_VIEW_URL:
		case ACTION_TETHER_WIFI:
		case ACTION_TETHER_USB:
		case ACTION_HTTP_POST:
		case ACTION_HTTP_GET:
		case ACTION_EMAIL_COMPOSE:
		case ACTION_BLUETOOTH_STATUS:
		case ACTION_BLUETOOTH_NAME:
		case ACTION_AUTO_SYNC:
		case ACTION_AIRPLANE_MODE:
		case ACTION_WIFI_STATUS:
		case ACTION_MOBILE_DATA:
		case ACTION_WIFI_SLEEP_POLICY:
		case ACTION_WIMAX_STATUS:
		case ACTION_MOBILE_NETWORK_MODE:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_HTTP_GET:
		case ACTION_HTTP_POST:
			return http(action, locals, action.getCode() == ACTION_HTTP_POST);
		case ACTION_VIEW_URL:
		{
			String url = ExecuteService.getArgString(context, 0, action, locals).trim();
			if (url.indexOf("://") < 0)
				url = "http://" + url;
			return AppActions.start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		case ACTION_EMAIL_COMPOSE:
		{
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
					ExecuteService.getArgString(context, 0, action, locals), null));
			i.putExtra(Intent.EXTRA_SUBJECT, ExecuteService.getArgString(context, 1, action, locals));
			i.putExtra(Intent.EXTRA_TEXT, ExecuteService.getArgString(context, 2, action, locals));
			return AppActions.start(context, i);
		}
		case ACTION_WIFI_STATUS:
		{
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Err when there is no wifi manager; otherwise the result is whatever setWifiEnabled
			// reports.
			return (wm != null && wm.setWifiEnabled(action.getBoolArg(0).getValue())) ? ActionResult.OK : ActionResult.Err;
		}
		case ACTION_BLUETOOTH_STATUS:
		{
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (ba == null)
				return ActionResult.Err;
			// enable and disable only report whether the change could be started, so OK does not
			// mean the adapter has finished switching.
			boolean ok = action.getBoolArg(0).getValue() ? ba.enable() : ba.disable();
			return ok ? ActionResult.OK : ActionResult.Err;
		}
		case ACTION_BLUETOOTH_NAME:
		{
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			return (ba != null && ba.setName(ExecuteService.getArgString(context, 0, action, locals))) ? ActionResult.OK
					: ActionResult.Err;
		}
		case ACTION_AIRPLANE_MODE:
		{
			boolean on = action.getBoolArg(0).getValue();
			ContentResolver cr = context.getContentResolver();
			// The setting is written first, and the change is broadcast only when that write
			// succeeded, with the new state in the "state" extra.
			if (!Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0))
				return ActionResult.Err;
			Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			i.putExtra("state", on);
			context.sendBroadcast(i);
			return ActionResult.OK;
		}
		case ACTION_AUTO_SYNC:
			if (!SyncSettingsMirror.isAvailable())
				return ActionResult.Err;
			SyncSettingsMirror.setMasterSyncAutomatically(action.getBoolArg(0).getValue());
			return ActionResult.OK;
		case ACTION_MOBILE_DATA:
			if (!ConnectivityMirror.hasMobileDataControl())
				return ActionResult.Err;
		{
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean on = action.getBoolArg(0).getValue();
			ConnectivityMirror.setMobileDataEnabled(cm, on);
			// The state is read back after being set, so the action fails when the change did not
			// take.
			return (ConnectivityMirror.isMobileDataEnabled(cm) == on) ? ActionResult.OK : ActionResult.Err;
		}
		case ACTION_WIFI_SLEEP_POLICY:
			// arg 0 the policy: 0 default, 1 never while plugged in, 2 never. Only offered below
			// SDK 17 (ActionSpecs.getUnsupportedCodes), where it is a system setting.
			return Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
					ExecuteService.getArgInt(context, 0, action, locals)) ? ActionResult.OK : ActionResult.Err;
		case ACTION_WIMAX_STATUS:
			return (WimaxCompat.isAvailable() && WimaxCompat.setEnabled(action.getBoolArg(0).getValue())) ? ActionResult.OK
					: ActionResult.Err;
		case ACTION_MOBILE_NETWORK_MODE:
		{
			// Always OK, because a broadcast returns no result; whether any receiver applied the
			// mode is not known here.
			Intent i = new Intent(ACTION_MODIFY_NETWORK_MODE);
			i.putExtra(EXTRA_NETWORK_MODE, ExecuteService.getArgInt(context, 0, action, locals));
			context.sendBroadcast(i);
			return ActionResult.OK;
		}
		case ACTION_TETHER_WIFI:
		case ACTION_TETHER_USB:
			return tether(action.getCode() == ACTION_TETHER_USB, action.getBoolArg(0).getValue());
		default:
			return ActionResult.Err;
		}
	}


	/**
	 * Tethers (on) the first interface that matches the USB or wifi patterns, or untethers the
	 * tethered ones.
	 */
	private ActionResult tether(boolean usb, boolean on)
	{
		if (!ConnectivityMirror.isTetheringSupported(context))
			return ActionResult.Err;
		// USB uses only the first USB pattern, wifi uses every wifi pattern; switching on looks at
		// interfaces that can be tethered, switching off at those already tethered.
		String[] regexs = usb ? new String[] { ConnectivityMirror.getFirstUsbRegex(context) }
				: ConnectivityMirror.getTetherableWifiRegexs(context);
		String[] ifaces = on ? ConnectivityMirror.getTetherableInterfaces(context) : ConnectivityMirror.getTetheredInterfaces(context);
		if (regexs == null || ifaces == null)
			return ActionResult.Err;
		for (String iface : ifaces)
		{
			for (String regex : regexs)
			{
				// The first interface that matches any pattern decides the result, and later
				// matches are not tried; null patterns are skipped.
				if (regex != null && iface.matches(regex))
					return (on ? ConnectivityMirror.tether(context, iface) : ConnectivityMirror.untether(context, iface))
							? ActionResult.OK : ActionResult.Err;
			}
		}
		// No match at all, as with an empty interface list, counts as a failure.
		return ActionResult.Err;
	}

	/**
	 * arg 0 server[:port], arg 1 path, arg 2 attributes (get) or data (post), one key=value a line,
	 * arg 3 cookies, arg 4 timeout (s), arg 5 mime type, arg 6 output file.
	 */
	private ActionResult http(TaskAction action, Bundle locals, boolean post)
	{
		String server = ExecuteService.getArgString(context, 0, action, locals).trim();
		String path = ExecuteService.getArgString(context, 1, action, locals).trim();
		String attrs = joinLines(ExecuteService.getArgString(context, 2, action, locals));
		String cookies = ExecuteService.getArgString(context, 3, action, locals).trim();
		int timeout = ExecuteService.getArgInt(context, 4, action, locals);
		String mime = ExecuteService.getArgString(context, 5, action, locals).trim();
		String outFile = ExecuteService.getArgString(context, 6, action, locals).trim();

		StringBuilder url = new StringBuilder();
		if (server.indexOf("://") < 0)
			url.append("http://");
		url.append(server);
		if (path.length() > 0 && !path.startsWith("/"))
			url.append('/');
		url.append(path);
		if (!post && attrs.length() > 0)
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(attrs);

		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			// Arg 4 is in seconds; a value of 0 means no timeout to HttpURLConnection.
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			if (cookies.length() > 0)
				conn.setRequestProperty("Cookie", cookies.replace('\n', ';'));
			if (post)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The body of a post is the attribute lines joined with "&" and encoded as UTF-8,
				// sent as form data unless arg 5 gives a type.
				conn.setRequestProperty("Content-Type", mime.length() > 0 ? mime : "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(attrs.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Stored before the body is read, so %HTTPR holds the code even when reading the body
			// or writing the file fails afterwards.
			VariableUtil.storeByIndex(context, VAR_HTTPR, Integer.toString(code));
			// Codes of 400 and above carry their body on the error stream, which can be null; the
			// body is then empty.
			InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
			byte[] body = (in == null) ? new byte[0] : readAll(in);
			// With an output file the raw bytes go there and %HTTPD is not touched; otherwise the
			// body is stored as UTF-8 text for a post or for a get whose mime type is empty or
			// starts with "text", so a get of any other type keeps its body nowhere.
			if (outFile.length() > 0)
			{
				File f = new File(TaskerUtils.toExternalPath(outFile));
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(body);
				fos.close();
			}
			else if (mime.length() == 0 || mime.startsWith("text") || post)
				VariableUtil.storeByIndex(context, VAR_HTTPD, new String(body, "UTF-8"));
			// Any code outside 200 to 299 is Err, even though %HTTPR and the body have already
			// been stored.
			return (code >= 200 && code < 300) ? ActionResult.OK : ActionResult.Err;
		}
		catch (Exception e)
		{
			// Bad URLs, connection, timeout, stream and file errors all end here as Err, with the
			// built URL in the log.
			Logger.warn(LOGTAG, "http " + url + ": " + e);
			return ActionResult.Err;
		}
		finally
		{
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Trims each line and drops empty ones, joining the rest with "&": "a=1\n\n b=2 " gives
	 * "a=1&b=2", and an empty string gives "".
	 */
	private static String joinLines(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (String line : s.split("\n"))
		{
			line = line.trim();
			if (line.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Copies the stream to its end in 4096-byte chunks, then closes it; an empty stream gives an
	 * empty array.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}
}
