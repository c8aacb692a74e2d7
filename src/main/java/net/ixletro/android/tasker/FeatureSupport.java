package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device capabilities worked out once in init(Context). It relies on PackageManagerMirror and
 * WifiManagerMirror, so their init() must have run first.
 */
public final class FeatureSupport
{
	/**
	 * Wi-Fi tethering needs Wi-Fi hardware and the hidden access point methods of WifiManager.
	 */
	public static void init (Context context)
	{
		PackageManager pm = context.getPackageManager();

		boolean haveWifi = (pm != null)
				&& PackageManagerMirror.hasSystemFeature (pm, PackageManager.FEATURE_WIFI);

		wifiTetherSupported = haveWifi && WifiManagerMirror.isAvailable();

		Logger.logInfo ("Mirror", "FeatureSupport: wifi: " + haveWifi + ", wifi tether: " + wifiTetherSupported);
	}

	/**
	 * False until init(Context) has run.
	 */
	public static boolean supportsWifiTether()
	{
		return wifiTetherSupported;
	}

	private static boolean wifiTetherSupported = false;
}
