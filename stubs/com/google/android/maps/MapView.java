/*
 * Stand-in for the maps library (com.google.android.maps), which no package registry serves. It
 * has only the members the app calls, and does plain local work: no tiles, no network.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that keeps a centre and a zoom level and draws its overlays over a plain background
 * (no map tiles). Dragging pans the map; a tap is offered to the overlays, topmost first.
 * Pixels follow the spherical Mercator projection, 256 pixels around the world at zoom 1,
 * doubling with each level.
 */
public class MapView extends ViewGroup
{
	public enum ReticleDrawMode
	{
		DRAW_RETICLE_OVER,
		DRAW_RETICLE_UNDER,
		DRAW_RETICLE_NEVER
	}

	private static final int MIN_ZOOM = 1;
	/**
	 * The maximum is fixed at 21 here, whereas the library's getMaxZoomLevel gave the maximum for
	 * the point at the centre.
	 */
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	private final String apiKey;
	private final MapController controller;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private final Paint reticlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;

	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean satellite = false;
	private boolean traffic = false;
	private boolean builtInZoomControls = false;
	private ZoomButtonsController zoomButtons = null;
	private ReticleDrawMode reticleDrawMode = ReticleDrawMode.DRAW_RETICLE_UNDER;

	private float downX, downY, lastX, lastY;
	private boolean dragging = false;

	public MapView(Context context, String apiKey)
	{
		super(context);
		this.apiKey = apiKey;
		controller = new MapController(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		reticlePaint.setStyle(Paint.Style.STROKE);
		reticlePaint.setStrokeWidth(2f);
		reticlePaint.setColor(Color.DKGRAY);
		setWillNotDraw(false);
		setClickable(true);
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public MapController getController()
	{
		return controller;
	}

	public GeoPoint getMapCenter()
	{
		return centre;
	}

	public int getZoomLevel()
	{
		return zoom;
	}

	public int getMaxZoomLevel()
	{
		return MAX_ZOOM;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public Projection getProjection()
	{
		return projection;
	}

	public boolean isSatellite()
	{
		return satellite;
	}

	public void setSatellite(boolean on)
	{
		// The satellite flag only changes the background colour here; the library showed satellite
		// imagery.
		satellite = on;
		invalidate();
	}

	public boolean isTraffic()
	{
		return traffic;
	}

	public void setTraffic(boolean on)
	{
		// The traffic flag is only stored; nothing here draws it, unlike the library, which showed
		// a traffic layer.
		traffic = on;
		invalidate();
	}

	public void setReticleDrawMode(ReticleDrawMode mode)
	{
		reticleDrawMode = mode;
		invalidate();
	}

	/**
	 * With built-in zoom controls on, displayZoomControls shows zoom buttons that zoom the map.
	 */
	public void setBuiltInZoomControls(boolean on)
	{
		builtInZoomControls = on;
		if (!on && zoomButtons != null)
			zoomButtons.setVisible(false);
	}

	public void displayZoomControls(boolean takeFocus)
	{
		if (!builtInZoomControls)
			return;
		if (zoomButtons == null)
		{
			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(new ZoomButtonsController.OnZoomListener()
			{
				@Override
				public void onVisibilityChanged(boolean visible)
				{
				}

				@Override
				public void onZoom(boolean zoomIn)
				{
					if (zoomIn)
						controller.zoomIn();
					else
						controller.zoomOut();
				}
			});
		}
		zoomButtons.setFocusable(takeFocus);
		zoomButtons.setVisible(true);
	}

	void moveTo(GeoPoint point)
	{
		centre = point;
		invalidate();
	}

	int zoomTo(int level)
	{
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		if (zoomButtons != null)
		{
			zoomButtons.setZoomInEnabled(zoom < MAX_ZOOM);
			zoomButtons.setZoomOutEnabled(zoom > MIN_ZOOM);
		}
		invalidate();
		return zoom;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (zoomButtons != null)
			zoomButtons.setVisible(false);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(satellite ? Color.rgb(40, 60, 40) : Color.rgb(230, 228, 224));
		if (reticleDrawMode == ReticleDrawMode.DRAW_RETICLE_UNDER)
			drawReticle(canvas);
		for (Overlay o : overlays)
			o.draw(canvas, this, true);
		for (Overlay o : overlays)
			o.draw(canvas, this, false);
		if (reticleDrawMode == ReticleDrawMode.DRAW_RETICLE_OVER)
			drawReticle(canvas);
	}

	private void drawReticle(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = 8f;
		canvas.drawCircle(cx, cy, r, reticlePaint);
		canvas.drawLine(cx - 2 * r, cy, cx + 2 * r, cy, reticlePaint);
		canvas.drawLine(cx, cy - 2 * r, cx, cy + 2 * r, reticlePaint);
	}

	/**
	 * Dragging moves the centre with the finger. A touch that ends without dragging is a tap,
	 * offered to the overlays from the top one down until one takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop))
					dragging = true;
				if (dragging)
				{
					int cx = getWidth() / 2, cy = getHeight() / 2;
					moveTo(projection.fromPixels(Math.round(cx - (ev.getX() - lastX)), Math.round(cy - (ev.getY() - lastY))));
					lastX = ev.getX();
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging)
				{
					GeoPoint p = projection.fromPixels(Math.round(ev.getX()), Math.round(ev.getY()));
					for (int i = overlays.size() - 1; i >= 0; i--)
						if (overlays.get(i).onTap(p, this))
							break;
				}
				dragging = false;
				break;
			default:
				break;
		}
		super.onTouchEvent(ev);
		return true;
	}

	private double worldSize()
	{
		return (double) TILE_SIZE * (1L << (zoom - 1));
	}

	private static double worldX(GeoPoint p, double world)
	{
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
	}

	private static double worldY(GeoPoint p, double world)
	{
		double lat = Math.max(-85.05112878, Math.min(85.05112878, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private final class MercatorProjection implements Projection
	{
		@Override
		public Point toPixels(GeoPoint in, Point out)
		{
			if (out == null)
				out = new Point();
			double world = worldSize();
			out.x = (int) Math.round(worldX(in, world) - worldX(centre, world) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in, world) - worldY(centre, world) + getHeight() / 2.0);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y)
		{
			double world = worldSize();
			double wx = worldX(centre, world) + x - getWidth() / 2.0;
			double wy = worldY(centre, world) + y - getHeight() / 2.0;
			double lon = wx / world * 360.0 - 180.0;
			lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
			double n = Math.PI * (1 - 2 * wy / world);
			double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	}
}
