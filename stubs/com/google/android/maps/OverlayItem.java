/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked point of an ItemizedOverlay: where, a title, a snippet and an optional marker
 * drawable (without one the overlay's default marker is drawn).
 */
public class OverlayItem
{
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker = null;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return mPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	/**
	 * The marker for the given state bits (focused, selected, pressed); this stand-in has one
	 * marker for all states. Null when none was set.
	 */
	public Drawable getMarker(int stateBitset)
	{
		return mMarker;
	}

	public void setMarker(Drawable marker)
	{
		mMarker = marker;
	}
}
