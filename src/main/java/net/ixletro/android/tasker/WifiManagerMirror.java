package net.ixletro.android.tasker;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Hidden Wi-Fi access point (tether) methods of WifiManager, looked up on the manager's runtime
 * class in init(Context).
 */
public final class WifiManagerMirror
{
	public static void init (Context context)
	{
		WifiManager wm = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);

		// Without a manager both methods stay null and isAvailable() is false.
		if (wm == null)
		{
			Logger.logInfo ("Mirror", "WifiManager: unavailable");
		}
		else
		{
			isWifiApEnabledMethod = ReflectionMirror.findPublicMethod (wm.getClass(),
					"isWifiApEnabled");

			setWifiApEnabledMethod = ReflectionMirror.findPublicMethodWithTypes (wm.getClass(),
					"setWifiApEnabled",
					new Class [] { WifiConfiguration.class, boolean.class });
		}
	}

	/**
	 * True only when both the access point state getter and setter were found.
	 */
	public static boolean isAvailable()
	{
		return (isWifiApEnabledMethod != null) && (setWifiApEnabledMethod != null);
	}

	private static Method isWifiApEnabledMethod = null;
	private static Method setWifiApEnabledMethod = null;
}
