package net.ixletro.android.tasker;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * One marker of a map element: a point with an optional label, and how it is drawn by
 * MarkerOverlay: the icon (a drawable, or else the icon resource id), a ring of the outline
 * colour around the icon, and the label's text outline colour and width.
 */
public class MarkerItem extends OverlayItem
{
	/**
	 * Integer.MAX_VALUE, 0 or a width of 0 mean unset: the overlay's defaults are drawn.
	 */
	private int iconId = Integer.MAX_VALUE;
	private int outlineColor = 0;
	private int strokeColor = 0;
	private int strokeWidth = 0;

	public MarkerItem(GeoPoint point, String title)
	{
		super(point, title, null);
	}

	public final void setIconId(int id)
	{
		iconId = id;
	}

	public final int getIconId()
	{
		return iconId;
	}

	public final boolean hasIconId()
	{
		return iconId != Integer.MAX_VALUE;
	}

	public final void setOutlineColor(int color)
	{
		outlineColor = color;
	}

	public final int getOutlineColor()
	{
		return outlineColor;
	}

	public final void setStrokeColor(int color)
	{
		strokeColor = color;
	}

	public final int getStrokeColor()
	{
		return strokeColor;
	}

	public final void setStrokeWidth(int width)
	{
		strokeWidth = width;
	}

	public final int getStrokeWidth()
	{
		return strokeWidth;
	}
}
