package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;

/**
 * Told by MyMapView where on the earth the map was long pressed.
 */
public interface LongTapListener
{
	void onLongTap(GeoPoint gp);
}
