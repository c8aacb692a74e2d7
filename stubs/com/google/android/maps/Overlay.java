/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a map view. The view draws each overlay twice per frame, first the shadow
 * pass, then the plain pass.
 */
public abstract class Overlay
{
	public Overlay()
	{
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/**
	 * A tap on the map at p. True when this overlay handled it, which ends the delivery.
	 */
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}
}
