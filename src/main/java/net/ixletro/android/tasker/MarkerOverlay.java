package net.ixletro.android.tasker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of a map element, drawn over its map: each marker's icon with its bottom centre on
 * the point, an optional outline ring around the icon and the label under it.
 */
public class MarkerOverlay extends ItemizedOverlay<MarkerItem>
{
	private static final int DEFAULT_MARKER_SIZE = 24;
	private static final int DEFAULT_MARKER_COLOR = 0xffd03030;
	private static final float LABEL_TEXT_SIZE = 16f;

	private final List<MarkerItem> markers = new ArrayList<MarkerItem>();
	private final Drawable marker;

	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * defaultMarker is drawn for markers without an icon of their own; when it is null a plain
	 * round pin is used.
	 */
	public MarkerOverlay(Drawable defaultMarker)
	{
		super(boundCenterBottom(defaultMarker != null ? defaultMarker : makeDefaultMarker()));
		marker = getDefaultMarker();
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2f);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(LABEL_TEXT_SIZE);
		labelPaint.setColor(Color.BLACK);
		labelStrokePaint.setTextAlign(Paint.Align.CENTER);
		labelStrokePaint.setTextSize(LABEL_TEXT_SIZE);
		labelStrokePaint.setStyle(Paint.Style.STROKE);
		populate();
	}

	private static Drawable makeDefaultMarker()
	{
		ShapeDrawable pin = new ShapeDrawable(new android.graphics.drawable.shapes.OvalShape());
		pin.getPaint().setColor(DEFAULT_MARKER_COLOR);
		pin.setIntrinsicWidth(DEFAULT_MARKER_SIZE);
		pin.setIntrinsicHeight(DEFAULT_MARKER_SIZE);
		return pin;
	}

	@Override
	protected MarkerItem createItem(int i)
	{
		return markers.get(i);
	}

	@Override
	public int size()
	{
		return markers.size();
	}

	/**
	 * A marker without a drawable gets the default one, so every marker has bounds for hit
	 * tests; one with an icon id gets that icon at its first draw.
	 */
	public final void addMarker(MarkerItem item)
	{
		if (item.getMarker(0) == null)
			item.setMarker(marker);
		else
			boundCenterBottom(item.getMarker(0));
		markers.add(item);
		populate();
	}

	public final void removeAll()
	{
		markers.clear();
		populate();
	}

	/**
	 * Removes the markers on the point coord names and labelled name; an empty coord or name
	 * matches any. Gives how many went.
	 */
	public final int removeMatching(String coord, String name)
	{
		GeoPoint gp = GeoUtils.parseGeoPoint(coord);
		int before = markers.size();
		for (java.util.Iterator<MarkerItem> it = markers.iterator(); it.hasNext();)
		{
			MarkerItem item = it.next();
			if ((coord.length() == 0 || item.getPoint().equals(gp)) && (name.length() == 0 || name.equals(item.getTitle())))
				it.remove();
		}
		populate();
		return before - markers.size();
	}

	/**
	 * Whether a marker stands on the point that coord ("lat,long") names. A coord that does not
	 * parse matches none.
	 */
	public final boolean hasCoord(String coord)
	{
		GeoPoint gp = GeoUtils.parseGeoPoint(coord);
		if (gp != null)
			for (MarkerItem item : markers)
				if (gp.equals(item.getPoint()))
					return true;
		return false;
	}

	/**
	 * How many markers have the label name.
	 */
	public final int countMatching(String name)
	{
		int count = 0;
		for (MarkerItem item : markers)
			if (name.equals(item.getTitle()))
				count++;
		return count;
	}

	/**
	 * Index of the first marker labelled name, or -1.
	 */
	public final int indexOf(String name)
	{
		for (int i = 0; i < markers.size(); i++)
			if (name.equals(markers.get(i).getTitle()))
				return i;
		return -1;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;

		Point p = new Point();
		for (MarkerItem item : markers)
		{
			// the icon given by resource id replaces the default marker once
			if (item.hasIconId() && item.getMarker(0) == marker)
			{
				try
				{
					item.setMarker(boundCenterBottom(mapView.getResources().getDrawable(item.getIconId()).mutate()));
				}
				catch (Exception e)
				{
					Logger.warn("MarkerOverlay", "no icon for id " + item.getIconId() + ": " + e.toString());
					item.setIconId(Integer.MAX_VALUE);
				}
			}

			Drawable d = item.getMarker(0);
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			d.draw(canvas);

			Rect bounds = d.getBounds();
			if (item.getOutlineColor() != 0)
			{
				outlinePaint.setColor(item.getOutlineColor());
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
						Math.max(bounds.width(), bounds.height()) / 2f + outlinePaint.getStrokeWidth(), outlinePaint);
			}

			String label = item.getTitle();
			if (label != null)
			{
				float y = bounds.bottom + LABEL_TEXT_SIZE;
				if (item.getStrokeWidth() > 0)
				{
					labelStrokePaint.setStrokeWidth(item.getStrokeWidth());
					labelStrokePaint.setColor(item.getStrokeColor() != 0 ? item.getStrokeColor() : Color.WHITE);
					canvas.drawText(label, 0, y, labelStrokePaint);
				}
				canvas.drawText(label, 0, y, labelPaint);
			}
			canvas.restore();
		}
	}
}
