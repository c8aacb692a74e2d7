package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own components through the PackageManager: switching a manifest component (the
 * static receivers) on or off, the app's icon, and the app's own package name, which differs from
 * the class package in a generated child app.
 */
public final class ComponentUtils
{
	private static final String LOGTAG = "ComponentUtils";

	/**
	 * Set by init from the running app; until then the package the classes were built in.
	 */
	private static String ownPackageName = null;

	private ComponentUtils()
	{
	}

	/**
	 * Records the running app's package name. Called once at start-up, before getOwnPackageName.
	 */
	public static void init(Context context)
	{
		ownPackageName = context.getPackageName();
	}

	public static String getOwnPackageName()
	{
		return ownPackageName == null ? ComponentUtils.class.getPackage().getName() : ownPackageName;
	}

	/**
	 * state is a PackageManager component state: 1 enabled, 2 disabled (0 back to the manifest
	 * default). The app is not killed by the change.
	 */
	public static void setComponentState(Context context, String className, int state)
	{
		PackageManager pm = context.getPackageManager();
		ComponentName component = new ComponentName(context.getPackageName(), className);
		try
		{
			if (pm.getComponentEnabledSetting(component) != state)
			{
				pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
				Logger.debug(LOGTAG, "set state " + state + ": " + className);
			}
		}
		catch (Exception e)
		{
			Logger.logException(LOGTAG, "setComponentState: " + className, e);
		}
	}

	public static void setComponentEnabled(Context context, String className, boolean enabled)
	{
		setComponentState(context, className,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	/**
	 * The icon resource of the running app, so a child app shows its own icon.
	 */
	public static int getIconResource(Context context)
	{
		return context.getApplicationInfo().icon;
	}
}
