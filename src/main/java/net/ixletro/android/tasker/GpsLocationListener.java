/*
 * Handles each GPS fix. It records the device clock offset, restamps the fix with the current
 * time, and counts fixes that are less accurate than the previous one. It then stores the fix and
 * asks the service whether it is finished.
 */
package net.ixletro.android.tasker;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener
{
	final ExecuteService service;
	GpsLocationListener(ExecuteService s)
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
		Logger.debug("E", "fix: GPS: " + GeoUtils.formatLocation(l) + 
				    " acc " + l.getAccuracy() +
				    " alt " + l.getAltitude() +
				    " spd " + l.getSpeed());
		
		final long now = System.currentTimeMillis();
		
		// The offset is taken before setTime overwrites the fix's own time.
		VariableUtil.setTimeOffset(now - l.getTime());
		
		// use the current time as the fix time
		l.setTime(now);

		if (GeoUtils.isAccuracyWorse(service.lastGpsLocation, l))
		{
			service.gpsWorseCount++;
			Logger.debug("E", "acc worse, count " + service.gpsWorseCount);
			// Nothing here resets the count, so the second worse fix stops the listeners; a fix
			// that is not worse is accepted instead.
			if (service.gpsWorseCount > 1)
			{
				service.stopLocationListeners(true,
						   false, !service.continuousLocation, true);
			}
		}
		else
			service.acceptGpsFix(0);
		
		GeoUtils.storeGpsFix(service, l);

		VariableUtil.updateGpsFix(service);

		// Stored after the comparison, so each fix is judged against the one before it.
		service.lastGpsLocation = l;
    	
		service.checkFinished();
	}
}
