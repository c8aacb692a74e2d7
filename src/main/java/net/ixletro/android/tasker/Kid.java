package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The launcher of a generated child ("kid") app: an app built from one project, running under its
 * own package name. Its statics tell the shared code whether it runs inside such an app; the
 * activity itself starts the monitor, which runs the project's profiles, and closes.
 */
public class Kid extends Activity
{
	private static final String LOGTAG = "Kid";

	/**
	 * The package names of the app itself (see TaskerUtils.normalizePackageName); any other
	 * package is a child app.
	 */
	private static final String[] APP_PACKAGES = {
		"net.ixletro.android.tasker", "net.ixletro.android.taskercupcake", "net.ixletro.android.taskerm"
	};

	/**
	 * Manifest meta-data of a child app that holds its maps key.
	 */
	public static final String MAPS_KEY_META = "net.ixletro.android.tasker.MAPS_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.info(LOGTAG, "start " + getPackageName());
		startService(new Intent(this, MonitorService.class));
		finish();
	}

	/**
	 * True when the running app is a child app, i.e. its package is not one of the app's own.
	 */
	public static boolean isKidApp(Context context)
	{
		return TaskerUtils.indexOfString(context.getPackageName(), APP_PACKAGES) == -1;
	}

	/**
	 * The maps key that the app factory put in the child app's manifest meta-data, or null when
	 * there is none.
	 */
	public static String getMapsKey(Context context)
	{
		String key = null;
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null)
				key = info.metaData.getString(MAPS_KEY_META);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warn(LOGTAG, "getMapsKey: own package not found");
		}
		if (key == null)
			Logger.warn(LOGTAG, "getMapsKey: no " + MAPS_KEY_META + " meta-data");
		return key;
	}
}
