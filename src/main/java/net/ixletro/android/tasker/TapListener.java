package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;

/**
 * Told by MyMapView where on the earth the map was tapped.
 */
public interface TapListener
{
	void onTap(GeoPoint gp);
}
