package net.ixletro.android.tasker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last fix the location manager holds for a provider.
 */
public final class LocationUtil
{
	/**
	 * Null when there is no location service, no fix yet, the provider is unknown or the
	 * location permission is missing.
	 */
	public static Location getLastLocation(Context context, String provider)
	{
		Location loc = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			Logger.warn("LocationUtil", "no location manager");
		else
		{
			try
			{
				loc = lm.getLastKnownLocation(provider);
			}
			catch (SecurityException e)
			{
				Logger.warn("LocationUtil", "getLastLocation: " + provider + ": " + e.toString());
			}
			catch (IllegalArgumentException e)
			{
				Logger.warn("LocationUtil", "getLastLocation: " + provider + ": " + e.toString());
			}
		}
		return loc;
	}
}
