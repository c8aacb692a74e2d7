/*
 * Shows a map in a scene and keeps its state in element params. Slot 1 holds the centre as a
 * coordinate string, 2 the zoom (performAction keeps it within 1 to 21), 3 the traffic flag and 4
 * the satellite flag. performAction and the marker methods change these params or the single
 * marker overlay, and dispatchEvent later pushes them onto the MyMapView, skipping the work while
 * the hosting activity finishes. bindHandler turns taps into MapClick or MapLongClick events that
 * carry the coordinate and the label of any marker under it.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public final class MapElement extends TaskElement implements TabFactory {
	private static final int[] propertyIds
	= new int[] { 
			118, 1431, 316, 590, 494, 566, 1765, 1390, 599, 106, 1400, 1126,
	};
    
	private static final int[] extraPropertyIds
	= new int[] {
			68, 79
	};
	
	private static final ElementEvent[] supportedEvents
	= new ElementEvent[] { ElementEvent.MapClick, ElementEvent.MapLongClick };
	
	protected static final ElementSpec elementProps
	= new ElementSpec(4, 1, 1180, "sename:1", 0, 1, 942, "latlong:1:?", 0, 0, 530, "1:21:3", 0, 3,
			599, "", 0, 3, 1390, "", 0);

	// shared map view, reused for locked drawing
	private static MyMapView mapViewRefToClear = null;

	/**
	 * Null until the first marker is added and again after clearMarkers, and it holds every
	 * marker.
	 */
	MarkerOverlay markerOverlay = null;

	public MapElement() { super(ElementType.MAP); }

	public MapElement(ActionDataReader tabState) {
		super(ElementType.MAP, tabState, "SceneElement", 1);
	}

	@Override
	protected final ElementSpec getParamSet() { return elementProps; }

	@Override
	public final View getView() { return (MyMapView)(getDisplay()); }

	@Override
	public final int[] getFieldIdsAll() { return extraPropertyIds; }

	@Override
	public final ElementEvent[] getEvents() { return supportedEvents; }

	@Override
	public final String[] getParamOptions(Resources res, int paramIndex) {
		return null;
	}

	public static String[] getPropertyNames(Resources res) {
		return ResourceUtils.getStrings(res, propertyIds);
	}

	public final MyMapView hasFrame() { return (MyMapView)(this.getDisplay()); }
		
	@Override
	public final ActionDataReader createTab(int tabId) {
		// The tag and version must match those the state constructor passes to super, because copy
		// rebuilds the element from this state.
		ActionDataReader state = new ActionDataReader("SceneElement", 1);			
		super.saveTo(state, tabId);
		return state;
	}

	@Override
	public final String getTypeLabel(Context c) {
		String typeLabel = null;
		
		// Uses the live view centre when a view exists and the stored coordinate otherwise, and a
		// null from the view becomes an empty string.
		if (this.hasDisplay()) {
			GeoPoint geoPoint = ((MyMapView)getDisplay()).getMapCenter();
			if (geoPoint != null)
				typeLabel = GeoUtils.toCoordString(geoPoint);
		} else {
			typeLabel = getStoredCoord();
		}
		
		return (typeLabel != null) ? typeLabel : "";
	}
	 
	@Override
	public final String describe(Resources res) {
		StringBuilder sb = new StringBuilder();
		super.appendDescription(res, sb);
		return sb.toString();
	}
 
	 @Override
	public final TaskElement copy(boolean useSameId) {
		// Copies by saving to state and building a new element from it, and useSameId is not
		// consulted.
		return new MapElement(createTab(0));
	}

	@Override
	public final void dispatchEvent(Context context, String appPackage, String version, int drawMode) {
		MyMapView map = (MyMapView)getDisplay();

		// Bit value 2 of drawMode marks a locked draw, in which markers are left untouched and no
		// redraw is requested.
		boolean locked = (drawMode & 2) != 0;
		setLocked(locked);

		if (isActivityFinishing(map)) {
			Logger.debug("SEM", "updateDisplayContentsChild: skip, activity is finishing");
			return;
		}

		map.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);
		// Built-in zoom controls show only when no task is bound to MapClick, which getTaskId
		// reports as -1.
		map.setBuiltInZoomControls(this.getTaskId(ElementEvent.MapClick) == -1);

		// center map
		if (this.hasStoredCoord())
			map.getController().setCenter(this.getCoord());	

		// zoom
		map.getController().setZoom(this.getParamValue(2));

		// flags
		if (this.isParamEnabled(3) != map.isTraffic())
			map.setTraffic(this.isParamEnabled(3));

		// As with traffic, satellite mode is written to the view only when it differs from the
		// param.
		if (this.isParamEnabled(4) != map.isSatellite())
			map.setSatellite(this.isParamEnabled(4));

		// markers
		if (!locked) {
			if (markerOverlay != null) {
				// Clearing the overlay list before re-adding keeps the marker overlay from being
				// stacked again on each draw, and any other overlays on the map are dropped.
				List<Overlay> mapOverlays = ((MyMapView)getDisplay()).getOverlays();
				((MyMapView)getDisplay()).getOverlays().clear();
				mapOverlays.add(markerOverlay);
			}

			map.postInvalidate();
		}
	}

	/**
	 * Returns true only when the view's context is an Activity that is finishing. A context that
	 * is not an Activity fails the cast, is logged, and counts as not finishing.
	 */
	private static boolean isActivityFinishing(MyMapView v) {
		try {
			Activity a = (Activity)v.getContext();
			if ((a != null) && a.isFinishing())
				return true;
		} catch (Exception e) {
			Logger.warn("SEM", "getMapActivity: " + e.toString());
		}				
		
		return false;
	}
	
	@Override
	public final void bindHandler(final ElementEventListener eventListener, ElementEventFilters events) {
		MyMapView map = (MyMapView)getDisplay();

		// Both listeners are cleared first, so an event left out of the filters on a rebind stops
		// firing.
		map.setOnTapListener(null);
		map.setOnLongTapListener(null);
	
		final TaskElement e = this;


		if (events.hasFilter(ElementEvent.MapLongClick)) {
			map.setOnLongTapListener(new LongTapListener() {
				@Override
				public void onLongTap(GeoPoint gp) {
					// The label pair carries null when the long tap hits no marker icon.
					e.fireEventNoBinds(
							eventListener,
							ElementEvent.MapLongClick,
							new StringPair("%coord", GeoUtils.toCoordString(gp)),
							new StringPair("%label", markerLabelAt(gp))
					);
				}
			});
		}

		if (events.hasFilter(ElementEvent.MapClick)) {
			map.setOnTapListener(new TapListener() {
				@Override
				public void onTap(GeoPoint gp) {
					e.fireEventNoBinds(
							eventListener,
							ElementEvent.MapClick,
							new StringPair("%coord", GeoUtils.toCoordString(gp)),
							new StringPair("%label", markerLabelAt(gp))
					);
				}
			});
		}
	}
		
	public final void clearMarkers() {
		if (markerOverlay != null) {
			markerOverlay.removeAll();
			markerOverlay = null;
		}
	}

	public final boolean addMarker(String coordStr, String text, int iconId, String outlineColor, int strokeWidth, String strokeColor, Drawable iconDrawable) {
		// Stores an empty label as null.
		final String realText = TextUtils.isEmpty(text)?null:text; // null if empty string
		double lld[] = GeoUtils.parseLatLong(coordStr);
		Logger.debug("SEM", "addMarker: " + coordStr + " label: " + text + " haveD: " + (iconDrawable != null));
		boolean added = false;
		// An unparsable coordinate adds nothing and returns false.
		if (lld == null) {
			Logger.warn("SEM", "addMarker: bad coord: " + coordStr);
		} else {
			// The overlay is built with the drawable of the first marker ever added after a clear.
			if (markerOverlay == null)
				markerOverlay = new MarkerOverlay(iconDrawable);

			// A marker already at this coordinate string is rejected, and false is returned.
			if (markerOverlay.hasCoord(coordStr)) {
				Logger.warn("SEM", "addMarker: already have marker at " + coordStr);
			} else {
				GeoPoint gp = GeoUtils.toGeoPoint(lld[0], lld[1]);
				Logger.debug("SEM", "latlong: " + lld[0] + "," + lld[1]);
				MarkerItem mi = new MarkerItem(gp, realText);
				if (outlineColor.length() > 0) mi.setOutlineColor(Colors.parseColor(outlineColor));
				// Integer.MAX_VALUE means no icon id, and empty colour strings or a width of 0 or
				// less likewise leave the marker's defaults in place.
				if (iconId != Integer.MAX_VALUE) mi.setIconId(iconId);
				if (strokeColor.length() > 0) mi.setStrokeColor(Colors.parseColor(strokeColor));
				if (strokeWidth > 0) mi.setStrokeWidth(strokeWidth);
				mi.setMarker(iconDrawable);

				markerOverlay.addMarker(mi);
				added = true;
			}
		}

		return added;
	}

	/**
	 * Deletes the markers on the point coordStr names with the label text (an empty one matches
	 * any); true when any went.
	 */
	public final boolean deleteMarkers(String coordStr, String text) {
		return markerOverlay != null && markerOverlay.removeMatching(coordStr, text) > 0;
	}

	public final boolean hasMarker(String withName) {
		return markerOverlay != null && markerOverlay.countMatching(withName) > 0;
	}

	public final boolean isMarkerAt(String latLongString) {
		return (markerOverlay == null) ? false : markerOverlay.hasCoord(latLongString);
	}

	public final GeoPoint getCoord() {
		return hasStoredCoord() ? GeoUtils.parseGeoPoint(getStoredCoord()) : null;
	}

	/**
	 * Changes params first and returns whether the action took. When it took and a view exists, a
	 * runnable is posted that recentres the map or shows zoom controls. Zoom changes only update
	 * the param and reach the view at the next dispatchEvent.
	 */
	public final boolean performAction(final MapAction action, String param) {
		boolean actioned = false;

		switch (action) {
		case MoveToPoint:
		case MoveToPointAnimated:
			// A parsable coordinate becomes the stored centre, and the posted runnable reads it
			// back through getCoord.
			if (GeoUtils.parseGeoPoint(param) != null) {
				centerOnCoord(param);
				actioned = true;
			}
			break;
		case MoveToMarker:
		case MoveToMarkerAnimated:
			if (markerOverlay != null) {
				// The marker's point is stored as the new centre, so the later move reads it
				// through getCoord just as for a point, and an unknown label returns false.
				int index = markerOverlay.indexOf(param);
				if (index != -1)
					centerOnCoord(GeoUtils.toCoordString(markerOverlay.getItem(index).getPoint()));
				actioned = index != -1;
			}
			break;
		case SetZoom:
			Integer i = TaskerUtils.parseInteger(param);
			if (i != null) {
				// A value such as "25" parses but falls outside 1 to 21, so it only logs a warning
				// and returns false, while a non-number returns false silently.
				if (i > 0 && i <= 21) {
					setValue(2, i); // update prop, sync fields
					actioned = true;
				} else
					Logger.warn("SEM", "SetZoom: value (" + i + ") out of range 1-21");
			}
			break;
		case ZoomOut:
			// For example, zoom 5 becomes 4, while at 1 it stays and the call returns false.
			if (getParamValue(2) > 1) {
				setValue(2, getParamValue(2)-1);
				actioned = true;
			} else {
				Logger.warn("SEM", "ZoomOut: already at min (1)");
			}
			break;
		case ZoomIn:
			if (getParamValue(2) < 21) {
				setValue(2, getParamValue(2)+1);
				actioned = true;
			} else {
				Logger.warn("SEM", "ZoomIn: already at max (21)");
			}
			break;
		case ShowZoomControls:
			actioned = true;
			break;
		case ShowSatellite:
			// The flag actions only set the param and leave actioned false, so they return false
			// and post nothing, and dispatchEvent applies the flag when it next runs.
			setParamFlag(4, true);
			break;
		case ShowTraffic:
			setParamFlag(3, true);
			break;
		case HideSatellite:
			setParamFlag(4, false);
			break;
		case HideTraffic:
			setParamFlag(3, false);
			break;
		}

		if (actioned) {
			final MyMapView map = (MyMapView)getDisplay();
			if (map != null) {
				// The view change runs on the view's thread after the params are set, and the
				// finishing check repeats because the activity may have begun finishing in the
				// meantime.
				map.post
				(
						new Runnable() {
							@Override
							public void run() {
								if (isActivityFinishing(map))
									Logger.debug("SEM", "updateDisplayContentsChild: skip, activity is finishing");
								else {
									MapController mapControl = hasFrame().getController();
									switch (action) {

									case MoveToMarker:
									case MoveToMarkerAnimated:
										// setCenter jumps to the stored centre, while animateTo
										// pans to it.
										if (action == MapAction.MoveToMarker)
											mapControl.setCenter(getCoord());
										else
											mapControl.animateTo(getCoord());
										break;
									case MoveToPoint:
									case MoveToPointAnimated:
										if (action == MapAction.MoveToPoint)
											mapControl.setCenter(getCoord());
										else
											mapControl.animateTo(getCoord());
										break;
									case ShowZoomControls:
										hasFrame().displayZoomControls(true);
										break;
									default:
										break;
									}
								}
							}
						}
				);
			}
		}

		return actioned;
	}

	private String getStoredCoord() {
		return hasStoredCoord() ? this.getNameAt(1) : "";
	}

	/**
	 * An empty slot 1 means no centre, so dispatchEvent leaves the map's centre alone and getCoord
	 * returns null.
	 */
	private boolean hasStoredCoord() {
		return !TextUtils.isEmpty(this.getStringArg(1).getValue());
	}

	/**
	 * Stores a coordinate string in slot 1, as given, only when it parses, and returns whether it
	 * was stored.
	 */
	private boolean centerOnCoord(String latLongString) {
		boolean centered =GeoUtils.parseLatLong(latLongString) != null;

		if (centered)
			setStringAt(1, latLongString);

		return centered;
	}

	// label of the marker whose icon covers the given point, or null
	private String markerLabelAt(GeoPoint gp) {
		String markerLabel = null;

		// Converts the tap to screen pixels, shifts each marker's drawable bounds to that marker's
		// pixel position, and takes the title of the first box that contains the tap. For example,
		// bounds (-10,-20,10,0) at marker pixel (100,200) give the box (90,180,110,200).
		Point p = new Point();
		((MyMapView)getDisplay()).getProjection().toPixels(gp, p);

		OverlayItem oi = null;
		if (markerOverlay != null)
			for (int i=0; i<markerOverlay.size(); i++) {
				OverlayItem item = markerOverlay.getItem(i);
				GeoPoint p1 = item.getPoint();
				Point pixel1 = new Point();
				((MyMapView)getDisplay()).getProjection().toPixels(p1, pixel1);
				Drawable markerMarker = item.getMarker(0);
				final Rect bounds = markerMarker.copyBounds();
				bounds.left += pixel1.x;
				bounds.right += pixel1.x;
				bounds.top += pixel1.y;
				bounds.bottom += pixel1.y;
				if (bounds.contains(p.x, p.y)) {
					oi = item;
					break;
				}
			}

		if (oi != null)
			markerLabel = oi.getTitle();
		return markerLabel;
	}

	public static String hasBackground() { return "SceneElement"; }
	public static int initArrays() { return 1; }
	// drops the shared map view
	public static void getTopView() { mapViewRefToClear = null; }

	@Override
	public final View createView(Context ctx, int quality) {
		MyMapView mapView;
		
		String apiKey;
		if (Kid.isKidApp(ctx))
			apiKey = Kid.getMapsKey(ctx);
		else
			apiKey = "YOUR_MAPS_API_KEY";
		
		// Bit value 2 of quality reuses the one static view, created on first need, and other
		// qualities get a new view each time.
		if ((quality & 2) > 0) {
			if (mapViewRefToClear == null)
				mapViewRefToClear = new MyMapView(ctx, apiKey);

			mapView = mapViewRefToClear;

		} else {
		mapView = new MyMapView(ctx, apiKey);
		}
		
		return mapView;
	}

}
