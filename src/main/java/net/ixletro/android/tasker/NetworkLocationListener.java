/*
 * Handles a network fix by logging it, stopping location listeners, storing the fix, passing it to
 * VariableUtil.updateNetFix, and asking the service whether it is finished.
 */
package net.ixletro.android.tasker;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener
{
	final ExecuteService service;
	NetworkLocationListener(ExecuteService s)
	{
		service = s;
	}

	public final void onStatusChanged(String provider, int status, Bundle extras)
	{}

	public final void onProviderEnabled(String provider)
	{}

	public final void onProviderDisabled(String provider)
	{}

	public final void onLocationChanged(Location l)
	{
		Logger.debug("E", "FIX: net: " + GeoUtils.formatLocation(l) + 
				    " acc " + l.getAccuracy());

		// Stops listeners on the first network fix, passing !continuousLocation as the GPS
		// listener does.
		service.stopLocationListeners(false,
				   true, !service.continuousLocation, true);

		GeoUtils.storeNetworkFix(service, l);

		VariableUtil.updateNetFix(service);
    service.checkFinished();
	}
}
