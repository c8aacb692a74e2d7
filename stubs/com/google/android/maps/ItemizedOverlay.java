/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of marked points. Subclasses hold the items, give them through createItem and size,
 * and call populate after every change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again through createItem.
	 */
	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position)
	{
		return items.get(position);
	}

	protected final Drawable getDefaultMarker()
	{
		return defaultMarker;
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable is its anchor (0,0).
	 */
	protected static Drawable boundCenterBottom(Drawable d)
	{
		if (d != null)
		{
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h, w - (w / 2), 0);
		}
		return d;
	}

	/**
	 * Sets the bounds so that the centre of the drawable is its anchor (0,0).
	 */
	protected static Drawable boundCenter(Drawable d)
	{
		if (d != null)
		{
			int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
			d.setBounds(-w / 2, -h / 2, w - (w / 2), h - (h / 2));
		}
		return d;
	}

	/**
	 * The marker drawn for item: its own, else the default one.
	 */
	protected Drawable markerFor(Item item)
	{
		Drawable d = item.getMarker(0);
		return (d != null) ? d : defaultMarker;
	}

	/**
	 * Draws each item's marker with its anchor on the item's pixel. The shadow pass draws
	 * nothing.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : items)
		{
			Drawable marker = markerFor(item);
			if (marker == null)
				continue;
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hands the tap to onTap(int) for the last drawn (topmost) item whose marker covers it.
	 */
	@Override
	public boolean onTap(GeoPoint gp, MapView mapView)
	{
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(gp, null);
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Drawable marker = markerFor(items.get(i));
			if (marker == null)
				continue;
			projection.toPixels(items.get(i).getPoint(), p);
			Rect bounds = new Rect(marker.getBounds());
			bounds.offset(p.x, p.y);
			if (bounds.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index)
	{
		return false;
	}
}
