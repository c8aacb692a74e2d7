/*
 * Edits a location context: the user types or taps a centre and types a radius, and Done builds a
 * new GeoUtils from a packed ActionDataReader. setLocation fills both fields before the dialog is
 * used, either from the current location's packed lat, long and rad, or, for a new one, from the
 * runtime prefs' last GPS fix with a 30 metre radius. It then centres the map there. A tap on the
 * map overlay only rewrites the centre text. onClick parses both fields and stores the result for
 * getLocation.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Dialog for editing a location context (GeoUtils): the centre as "lat,long" (typed, or a tap on
 * the map), and the radius in metres. A new location starts at the last GPS fix.
 */
public class LocationSelectDialog extends BaseDialog implements View.OnClickListener {
    private final EditText centreText;
    private final EditText radiusText;
    private final MapView mapView;
    /**
     * The location given to setLocation; the edit is packed on top of its own packed form, or on a
     * fresh node when null.
     */
    private GeoUtils current;
    /**
     * Set only by a successful Done.
     */
    private GeoUtils location;

    public LocationSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.locationselect);
        centreText = (EditText) findViewById(R.id.centre_text);
        radiusText = (EditText) findViewById(R.id.radius_text);
        mapView = new MapView(context, Kid.getMapsKey(context));
        mapView.getOverlays().add(new Overlay() {
            @Override
            public boolean onTap(GeoPoint p, MapView view) {
                // The map is not moved here; the text is parsed again on Done. Returning true
                // consumes the tap.
                centreText.setText(GeoUtils.toCoordString(p));
                return true;
            }
        });
        ((FrameLayout) findViewById(R.id.map_frame)).addView(mapView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both buttons share onClick, which treats every id other than button_done as cancel.
        findViewById(R.id.button_done).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        ThemeUtils.applyThemeToDialog(this);
    }

    /**
     * The location to edit, null for a new one; the edit makes a new context, got with
     * getLocation after Done.
     */
    public final void setLocation(GeoUtils current) {
        this.current = current;
        String centre;
        String radius = "30";
        if (current != null) {
            ActionDataReader packed = current.createTab(0);
            centre = packed.getString("lat") + "," + packed.getString("long");
            // A packed form without rad shows 0.
            radius = Integer.toString(packed.getInt("rad", 0));
        } else {
            SharedPreferences prefs = TaskerUtils.getRuntimePrefs(getContext());
            // With neither pref stored the centre reads "0,0".
            centre = prefs.getString("gpsLat", "0") + "," + prefs.getString("gpsLng", "0");
        }
        centreText.setText(centre);
        radiusText.setText(radius);
        GeoPoint point = GeoUtils.parseGeoPoint(centre);
        // An unparsable centre leaves the map where it was.
        if (point != null)
            mapView.getController().setCenter(point);
    }

    /**
     * The location Done made, null when the dialog was cancelled.
     */
    public final GeoUtils getLocation() {
        return location;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.button_done) {
            cancel();
            return;
        }
        double[] ll = GeoUtils.parseLatLong(TaskerUtils.getTrimmedText(centreText));
        int radius;
        try {
            radius = Integer.parseInt(TaskerUtils.getTrimmedText(radiusText));
        } catch (NumberFormatException e) {
            // A radius that is not a whole number clears ll, so both bad fields share one error
            // path. For example, "30m" shows error_location and keeps the dialog open.
            ll = null;
            radius = 0;
        }
        if (ll == null) {
            TaskerUtils.showErrorRes(getContext(), R.string.error_location);
            return;
        }
        // an edited location keeps its name and privacy
        ActionDataReader packed = current != null ? current.createTab(0)
                : new ActionDataReader(GeoUtils.elementName(), GeoUtils.elementVersion());
        packed.putString("lat", Double.toString(ll[0]));
        packed.putString("long", Double.toString(ll[1]));
        // Negative and zero radii pass through unchecked.
        packed.putInt("rad", radius);
        location = new GeoUtils(packed);
        dismiss();
    }
}
