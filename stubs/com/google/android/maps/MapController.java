/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.animation.ValueAnimator;

/**
 * Moves and zooms its map view.
 */
public class MapController
{
	private static final long ANIMATION_MS = 500;

	private final MapView mapView;
	private ValueAnimator animator = null;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point)
	{
		stopAnimation(false);
		mapView.moveTo(point);
	}

	/**
	 * Moves the centre to point in steps over half a second.
	 */
	public void animateTo(final GeoPoint point)
	{
		stopAnimation(false);
		final GeoPoint from = mapView.getMapCenter();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator a)
			{
				float f = (Float) a.getAnimatedValue();
				mapView.moveTo(new GeoPoint(
						from.getLatitudeE6() + Math.round(f * (point.getLatitudeE6() - from.getLatitudeE6())),
						from.getLongitudeE6() + Math.round(f * (point.getLongitudeE6() - from.getLongitudeE6()))));
			}
		});
		animator.start();
	}

	/**
	 * Ends a running animateTo; with jumpToFinish the centre goes to its end point at once.
	 */
	public void stopAnimation(boolean jumpToFinish)
	{
		if (animator != null)
		{
			if (jumpToFinish)
				animator.end();
			else
				animator.cancel();
			animator = null;
		}
	}

	/**
	 * Returns the zoom level set, which is kept within 1 and the view's maximum.
	 */
	public int setZoom(int zoomLevel)
	{
		return mapView.zoomTo(zoomLevel);
	}

	public boolean zoomIn()
	{
		int before = mapView.getZoomLevel();
		return mapView.zoomTo(before + 1) != before;
	}

	public boolean zoomOut()
	{
		int before = mapView.getZoomLevel();
		return mapView.zoomTo(before - 1) != before;
	}
}
