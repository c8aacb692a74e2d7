package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.Locale;

/**
 * Location context (type 3): active within a radius in metres of a point. Also the shared
 * coordinate helpers: "lat,long" texts in degrees, map points in microdegrees, and the last GPS
 * and network fixes, kept in the runtime preferences under the provider name plus Lat, Lng, Acc
 * and Tms.
 */
public class GeoUtils extends TaskerContext implements TabFactory
{
	private double latitude;
	private double longitude;
	private int radius;

	public static String elementName()
	{
		return "Loc";
	}

	public static int elementVersion()
	{
		return 1;
	}

	public GeoUtils(ActionDataReader state)
	{
		super(3);
		state.checkTypeAndVersion(elementName(), elementVersion());
		latitude = Double.parseDouble(state.getString("lat"));
		longitude = Double.parseDouble(state.getString("long"));
		radius = state.getInt("rad", 0);
		loadFrom(state);
	}

	@Override
	public final ActionDataReader createTab(int flags)
	{
		ActionDataReader state = new ActionDataReader(elementName(), elementVersion());
		state.putString("lat", Double.toString(latitude));
		state.putString("long", Double.toString(longitude));
		state.putInt("rad", radius);
		saveTo(state);
		return state;
	}

	public final GeoUtils copy()
	{
		return new GeoUtils(createTab(0));
	}

	/**
	 * The point and the radius in metres, e.g. "51.500000,-0.120000 / 200".
	 */
	@Override
	public final String getLabel(Resources res)
	{
		return formatCoord(latitude, longitude) + " / " + radius;
	}

	/**
	 * Only GeoUtils contexts are ordered: by custom name, else by latitude then longitude.
	 */
	@Override
	public int compareTo(Object o)
	{
		TaskerContext other = (TaskerContext) o;
		if (other.getClass() != GeoUtils.class)
			return 0;
		if (hasCustomName() && other.hasCustomName())
			return getCustomName().compareToIgnoreCase(other.getCustomName());
		GeoUtils g = (GeoUtils) other;
		int result = Double.compare(latitude, g.latitude);
		return (result != 0) ? result : Double.compare(longitude, g.longitude);
	}

	/**
	 * Whether the fix lies within the radius of the point (the monitor's location match).
	 */
	public final boolean contains(Location fix)
	{
		float[] distance = new float[1];
		Location.distanceBetween(latitude, longitude, fix.getLatitude(), fix.getLongitude(), distance);
		return distance[0] <= radius;
	}

	private static String formatCoord(double lat, double lng)
	{
		return String.format(Locale.US, "%.6f,%.6f", lat, lng);
	}

	public static String toCoordString(GeoPoint point)
	{
		return formatCoord(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	/**
	 * "lat,long" in degrees to {lat, long}; null when the text is not two numbers in range.
	 */
	public static double[] parseLatLong(String text)
	{
		if (text == null)
			return null;
		String[] parts = text.split(",");
		if (parts.length != 2)
			return null;
		try
		{
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			if (lat < -90 || lat > 90 || lng < -180 || lng > 180)
				return null;
			return new double[] { lat, lng };
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static GeoPoint toGeoPoint(double lat, double lng)
	{
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}

	public static GeoPoint parseGeoPoint(String text)
	{
		double[] ll = parseLatLong(text);
		return (ll == null) ? null : toGeoPoint(ll[0], ll[1]);
	}

	public static String formatLocation(Location l)
	{
		return formatCoord(l.getLatitude(), l.getLongitude());
	}

	/**
	 * True when there is a previous fix and the new one is less accurate (a larger accuracy
	 * radius); a fix without accuracy counts as worse than one with it.
	 */
	public static boolean isAccuracyWorse(Location previous, Location fix)
	{
		if (previous == null || !previous.hasAccuracy())
			return false;
		return !fix.hasAccuracy() || fix.getAccuracy() > previous.getAccuracy();
	}

	public static void storeGpsFix(Context context, Location l)
	{
		storeFix(context, "gps", l);
	}

	public static void storeNetworkFix(Context context, Location l)
	{
		storeFix(context, "network", l);
	}

	private static void storeFix(Context context, String provider, Location l)
	{
		SharedPreferences.Editor editor = TaskerUtils.getRuntimePrefs(context).edit();
		editor.putString(provider + "Lat", Double.toString(l.getLatitude()));
		editor.putString(provider + "Lng", Double.toString(l.getLongitude()));
		editor.putFloat(provider + "Acc", l.getAccuracy());
		editor.putLong(provider + "Tms", l.getTime());
		editor.commit();
	}
}
