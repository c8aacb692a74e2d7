package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * PackageManager look-ups: whether packages are installed (at a least version), app and
 * activity labels, activity info and icons.
 */
public final class PackageUtil
{
	private static final String LOGTAG = "PackageUtil";

	private PackageUtil()
	{
	}

	private static PackageInfo getPackageInfo(PackageManager pm, String packageName)
	{
		PackageInfo info = null;
		try
		{
			info = pm.getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return info;
	}

	public static boolean isInstalled(PackageManager pm, String packageName)
	{
		return getPackageInfo(pm, packageName) != null;
	}

	/**
	 * Installed with version code minVersionCode or later.
	 */
	public static boolean isInstalledWithVersion(PackageManager pm, String packageName, int minVersionCode)
	{
		PackageInfo info = getPackageInfo(pm, packageName);
		return info != null && info.versionCode >= minVersionCode;
	}

	/**
	 * The index of the first installed package of the list, or -1.
	 */
	public static int indexOfInstalled(PackageManager pm, String[] packageNames)
	{
		for (int i = 0; i < packageNames.length; i++)
			if (isInstalled(pm, packageNames[i]))
				return i;
		return -1;
	}

	public static boolean isAnyInstalled(PackageManager pm, String[] packageNames)
	{
		return indexOfInstalled(pm, packageNames) != -1;
	}

	/**
	 * The version code of the installed package as text, to tell apart files written by
	 * different builds; empty when the package is not installed.
	 */
	public static String getPackageSuffix(PackageManager pm, String packageName)
	{
		PackageInfo info = getPackageInfo(pm, packageName);
		if (info == null)
		{
			Logger.warn(LOGTAG, "getPackageSuffix: not installed: " + packageName);
			return "";
		}
		return String.valueOf(info.versionCode);
	}

	/**
	 * What an intent for the component resolves to, or null.
	 */
	public static ResolveInfo resolveActivity(PackageManager pm, ComponentName component)
	{
		return pm.resolveActivity(new Intent().setComponent(component), 0);
	}

	/**
	 * The label of a resolved activity, or null when there is none.
	 */
	public static String getLabel(PackageManager pm, ResolveInfo info)
	{
		if (info == null)
			return null;
		CharSequence label = info.loadLabel(pm);
		return label == null ? null : label.toString();
	}

	/**
	 * The label of an installed app, or null.
	 */
	public static String getAppLabel(PackageManager pm, String packageName)
	{
		String label = null;
		try
		{
			CharSequence cs = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
			if (cs != null)
				label = cs.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warn(LOGTAG, "getAppLabel: not installed: " + packageName);
		}
		return label;
	}

	/**
	 * The activity's info, or null when it is not found.
	 */
	public static ActivityInfo getActivityInfo(PackageManager pm, String packageName, String className)
	{
		ActivityInfo info = null;
		try
		{
			info = pm.getActivityInfo(new ComponentName(packageName, className), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warn(LOGTAG, "getActivityInfo: not found: " + packageName + "/" + className);
		}
		return info;
	}

	/**
	 * The activity's icon resource id (its app's icon when it has none of its own), or 0 when
	 * the activity is not found.
	 */
	public static int getActivityIconResId(PackageManager pm, ComponentName component)
	{
		ActivityInfo info = getActivityInfo(pm, component.getPackageName(), component.getClassName());
		return info == null ? 0 : info.getIconResource();
	}
}
