/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points on the earth and pixels of a map view.
 */
public interface Projection
{
	/**
	 * Pixel of in relative to the view's top left corner, written to out (a new Point when out is
	 * null) and returned.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
