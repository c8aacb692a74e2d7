package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the plugins installed on this device, by kind (ActionCategory): plugin actions
 * (action codes from 1000 up, group 100) and plugin conditions (state codes from 1000 up, category
 * 50). A plugin is an activity of another app that answers the kind's edit intent; each one gets
 * a code worked out from its component name, so stored actions and states keep pointing at it.
 * The registry is filled by refresh, and by the first call that passes a PackageManager.
 */
public final class ActionAvailability
{
	private static final String LOGTAG = "ActionAvailability";

	/**
	 * The intents a plugin's edit activity answers, for actions and for conditions.
	 */
	public static final String ACTION_EDIT_SETTING = "net.ixletro.android.tasker.plugin.EDIT_SETTING";
	public static final String ACTION_EDIT_CONDITION = "net.ixletro.android.tasker.plugin.EDIT_CONDITION";

	private static final int FIRST_CODE = 1000;
	private static final int CODE_RANGE = 1000000;

	/** per kind: the codes, sorted by plugin name */
	private static final Map<ActionCategory, List<Integer>> codes = new EnumMap<ActionCategory, List<Integer>>(ActionCategory.class);
	/** per kind: code to the plugin's edit activity */
	private static final Map<ActionCategory, Map<Integer, ResolveInfo>> plugins = new EnumMap<ActionCategory, Map<Integer, ResolveInfo>>(ActionCategory.class);
	/** per kind: code to the plugin's name */
	private static final Map<ActionCategory, Map<Integer, String>> names = new EnumMap<ActionCategory, Map<Integer, String>>(ActionCategory.class);

	/** stored actions and states waiting for their plugin's name until the first scan */
	private static final List<ArgSource> pendingOwners = new ArrayList<ArgSource>();
	private static final List<Integer> pendingCodes = new ArrayList<Integer>();
	private static final List<ActionCategory> pendingKinds = new ArrayList<ActionCategory>();

	private static boolean scanned = false;

	static
	{
		for (ActionCategory kind : ActionCategory.values())
		{
			codes.put(kind, new ArrayList<Integer>());
			plugins.put(kind, new HashMap<Integer, ResolveInfo>());
			names.put(kind, new HashMap<Integer, String>());
		}
	}

	private ActionAvailability()
	{
	}

	private static String getEditAction(ActionCategory kind)
	{
		return kind == ActionCategory.Condition ? ACTION_EDIT_CONDITION : ACTION_EDIT_SETTING;
	}

	/**
	 * Looks up the installed plugins of both kinds again. Stored actions and states that were
	 * waiting for a plugin name get it.
	 */
	public static synchronized void refresh(Context context)
	{
		scan(context.getPackageManager());
	}

	private static synchronized void scan(PackageManager pm)
	{
		for (ActionCategory kind : ActionCategory.values())
		{
			final Map<Integer, String> kindNames = names.get(kind);
			Map<Integer, ResolveInfo> kindPlugins = plugins.get(kind);
			List<Integer> kindCodes = codes.get(kind);
			kindNames.clear();
			kindPlugins.clear();
			kindCodes.clear();

			List<ResolveInfo> found = pm.queryIntentActivities(new Intent(getEditAction(kind)), 0);
			if (found != null)
			{
				for (ResolveInfo info : found)
				{
					ActivityInfo ai = info.activityInfo;
					if (ai == null)
						continue;
					int code = codeFor(ai, kindPlugins);
					CharSequence label = info.loadLabel(pm);
					kindPlugins.put(code, info);
					kindNames.put(code, label == null ? ai.name : label.toString());
					kindCodes.add(code);
				}
			}

			Collections.sort(kindCodes, new Comparator<Integer>()
			{
				public int compare(Integer a, Integer b)
				{
					return kindNames.get(a).compareToIgnoreCase(kindNames.get(b));
				}
			});
			Logger.debug(LOGTAG, kind + ": " + kindCodes.size() + " plugins");
		}
		scanned = true;

		for (int i = 0; i < pendingOwners.size(); i++)
			setName(pendingOwners.get(i), pendingCodes.get(i), pendingKinds.get(i));
		pendingOwners.clear();
		pendingCodes.clear();
		pendingKinds.clear();
	}

	private static void ensureScanned(PackageManager pm)
	{
		if (!scanned)
			scan(pm);
	}

	/**
	 * The code of a plugin comes from its component name, so it stays the same between scans and
	 * devices; on a clash with another plugin of the kind the next free code is taken.
	 */
	private static int codeFor(ActivityInfo ai, Map<Integer, ResolveInfo> taken)
	{
		String component = new ComponentName(ai.packageName, ai.name).flattenToString();
		int code = FIRST_CODE + (component.hashCode() & 0x7fffffff) % CODE_RANGE;
		while (taken.containsKey(code))
			code++;
		return code;
	}

	private static ResolveInfo getPlugin(ActionCategory kind, int code)
	{
		return plugins.get(kind).get(code);
	}

	/**
	 * The edit activity of the plugin with that code, or null when none is installed; intentAction
	 * is what the edit intent's action must be.
	 */
	public static synchronized android.content.Intent getEditIntent(ActionCategory kind, int code)
	{
		ResolveInfo ri = getPlugin(kind, code);
		if (ri == null)
			return null;
		return new android.content.Intent(getEditAction(kind)).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	public static synchronized int getPluginCount(ActionCategory kind)
	{
		return codes.get(kind).size();
	}

	/**
	 * The code of the plugin at index, in name order.
	 */
	public static synchronized int getCode(ActionCategory kind, int index)
	{
		return codes.get(kind).get(index);
	}

	/**
	 * The plugin's name; for a code with no plugin on this device, the code itself.
	 */
	public static synchronized String getName(ActionCategory kind, int code)
	{
		String name = names.get(kind).get(code);
		return name == null ? String.valueOf(code) : name;
	}

	public static synchronized boolean hasName(ActionCategory kind, String name)
	{
		return getCodeByName(kind, name) != -1;
	}

	/**
	 * -1 when no plugin of the kind has that name.
	 */
	public static synchronized int getCodeByName(ActionCategory kind, String name)
	{
		for (Map.Entry<Integer, String> entry : names.get(kind).entrySet())
			if (entry.getValue().equals(name))
				return entry.getKey();
		return -1;
	}

	/**
	 * Whether the plugin was found on this device by the last scan.
	 */
	public static synchronized boolean isAvailable(ActionCategory kind, int code)
	{
		return getPlugin(kind, code) != null;
	}

	/**
	 * Whether the plugin's app is still installed. A code with no plugin found counts as not
	 * installed.
	 */
	public static synchronized boolean isInstalled(PackageManager pm, ActionCategory kind, int code)
	{
		ensureScanned(pm);
		ResolveInfo plugin = getPlugin(kind, code);
		return plugin != null && PackageUtil.isInstalled(pm, plugin.activityInfo.packageName);
	}

	/**
	 * Whether the plugin's app and its edit activity are switched on. A plugin that isn't there is
	 * left to isInstalled and counts as enabled here.
	 */
	public static synchronized boolean isEnabled(Context context, ActionCategory kind, int code)
	{
		PackageManager pm = context.getPackageManager();
		ensureScanned(pm);
		ResolveInfo plugin = getPlugin(kind, code);
		if (plugin == null)
			return true;

		ActivityInfo ai = plugin.activityInfo;
		boolean enabled = true;
		try
		{
			enabled = pm.getApplicationInfo(ai.packageName, 0).enabled
					&& pm.getComponentEnabledSetting(new ComponentName(ai.packageName, ai.name)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// not installed any more: isInstalled says so
		}
		catch (IllegalArgumentException e)
		{
			// unknown component: likewise
		}
		return enabled;
	}

	/**
	 * The icon of the plugin's edit activity, or null when there is no such plugin.
	 */
	public static synchronized Drawable getCategoryIcon(ActionCategory kind, PackageManager pm, int code)
	{
		ensureScanned(pm);
		ResolveInfo plugin = getPlugin(kind, code);
		return plugin == null ? null : plugin.loadIcon(pm);
	}

	/**
	 * A stored action or state of a plugin written before the plugin's name was kept with it
	 * (arg 1 absent): its name (arg 2) is filled in from the registry, or once the plugins have
	 * been looked up.
	 */
	public static synchronized void fillMissingArgs(ArgSource owner, int code, ActionCategory kind)
	{
		if (scanned)
			setName(owner, code, kind);
		else
		{
			pendingOwners.add(owner);
			pendingCodes.add(code);
			pendingKinds.add(kind);
		}
	}

	private static void setName(ArgSource owner, int code, ActionCategory kind)
	{
		String name = names.get(kind).get(code);
		if (name != null)
			owner.setArgString(2, name);
		else
			Logger.warn(LOGTAG, "no " + kind + " plugin for code " + code);
	}

	/**
	 * The plugins of the kind by name, for the list of where to get them (PluginChooseListener);
	 * getDescriptions and getUrl follow the same order.
	 */
	public static synchronized String[] getItems(ActionCategory kind)
	{
		List<Integer> kindCodes = codes.get(kind);
		String[] items = new String[kindCodes.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = names.get(kind).get(kindCodes.get(i));
		return items;
	}

	/**
	 * The package of each plugin in getItems order.
	 */
	public static synchronized String[] getDescriptions(Resources res, ActionCategory kind)
	{
		List<Integer> kindCodes = codes.get(kind);
		String[] descriptions = new String[kindCodes.size()];
		for (int i = 0; i < descriptions.length; i++)
			descriptions[i] = getPlugin(kind, kindCodes.get(i)).activityInfo.packageName;
		return descriptions;
	}

	/**
	 * The market page of the plugin at index in getItems order.
	 */
	public static synchronized String getUrl(ActionCategory kind, int index)
	{
		return "market://details?id=" + getPlugin(kind, codes.get(kind).get(index)).activityInfo.packageName;
	}
}
