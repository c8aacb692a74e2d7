package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spanned;
import android.text.SpannedString;

/**
 * The one string lookup of the app. An id is either a real resource id (package byte set, e.g.
 * 0x7f...... or android.R), read from Resources, or one of the code's own small hidden ids, which
 * is shown as the visible marker "#id" (format arguments follow it, space-separated). Hidden
 * string arrays give the items "#id:0" .. "#id:n-1", n from arrayCounts.
 */
public final class ResourceUtils
{
	/**
	 * Hidden string array id and its item count, read off the callers that index the array.
	 * Arrays not listed (shown whole, with no caller indexing them) have DEFAULT_ARRAY_COUNT items.
	 */
	private static final int[][] arrayCounts = new int[][]
	{
		{ 79, 100 },	// VariableUtil.getTrackedLabels: all 100 built-in variable indexes
		{ 89, 13 },		// condition operators 0..12 (ConditionEvaluator), TaskAction/ActionEdit
		{ 81, 13 },		// operator list of ActionEdit dialog 25, its index is the operator;
						// also TaskerStates 165 (variable value) operator option
		{ 58, 5 },		// %CELLSRV: service state -1..3, indexed by state+1
		{ 64, 8 },		// TaskerContext.nameForType: the 8 context types (typeIcons)
		{ 78, 2 },		// TaskAction: index 1
		{ 18, 3 },		// ringtone types: ActionSpecs.getRingtoneType(0..2), ActionEdit [type]
		{ 1, 6 },		// streams of actions 445, 559, 192: AudioManager.STREAM_VOICE_CALL (0) ..
						// STREAM_NOTIFICATION (5), as MiscActions.say maps them
		{ 17, 4 },		// action 820: spinner positions 0..3
		{ 35, 2 },		// TimeSelectDialog repeat type: hours, minutes
		{ 97, 6 },		// action 443: entry 5 is set from entry 3 below SDK 11
		{ 28, 8 },		// input types (EditTextElement parameter 6, action 595)
		{ 63, 25 },		// action 115 spinner positions 0..24 (ActionEdit)
		{ 15, 3 },		// action 119 modes 0..2 (ActionEdit)
		{ 16, 2 },		// action 101 camera: 0 rear, else front
		{ 24, 2 },		// action 135 spinner 0: 0 or 1
		{ 27, 3 },		// collision modes of TaskPropertiesDialog's spinner: Task's modes 0..2
		{ 40, 3 },		// action 643 arg 0: OcsActions.ocsActions
		{ 19, 4 },		// action 643 arg 1: OcsActions.ocsStates
		{ 38, 6 },		// action 568: DailyRoadsActions.dailyRoadsActions
		{ 41, 3 },		// action 371: TodorooSyncActions.syncActions
		{ 43, 2 },		// action 442 arg 0: 0 or other
		{ 29, 9 },		// action 525 colour: ActionSpecs.getColour(0..8)
		{ 44, 8 },		// action 703: ActionSpecs.keyNames
		{ 59, 13 },		// action 877 category: ActionSpecs.getCategory(0..12)
		{ 65, 5 },		// action 455 source: ActionSpecs.audioSources
		{ 69, 3 },		// action 877 target: ActionSpecs.componentTypes
		{ 84, 5 },		// action 701: ActionSpecs.dpadDirections
		{ 90, 4 },		// action 59: ActionSpecs.rebootModes
		{ 93, 31 },		// action 596: ActionSpecs.conversionFunctions
		{ 2, 3 },		// event 426 arg 0 indexes WidgetLockerActions.widgetLockerActions
		{ 88, 5 },		// event 427 arg 0 indexes OpenWatchCommands.openWatchCommands
		{ 74, 3 },		// event 428 arg 0 indexes KaloerClockActions.kaloerClockActions
		{ 4, 2 },		// event 444 arg 0 indexes PomodroidoActions.pomodroidoActions
		{ 94, 3 },		// event 446 arg 0 indexes GentleAlarmActions.gentleAlarmActions
		{ 20, 4 },		// event 447 arg 0 indexes RedditNotifyActions.inboxActions
	};

	private static final int DEFAULT_ARRAY_COUNT = 1;

	private ResourceUtils()
	{
	}

	/**
	 * True for a real resource id (the app's own 0x7f...... and android.R ids), false for a
	 * hidden id.
	 */
	private static boolean isResourceId(int id)
	{
		return (id >>> 24) != 0;
	}

	public static String getString(Context context, int id, Object... args)
	{
		return isResourceId(id) ? getString(context.getResources(), id, args) : hiddenString(id, args);
	}

	public static String getString(Resources res, int id, Object... args)
	{
		if (!isResourceId(id))
			return hiddenString(id, args);
		if (args == null || args.length == 0)
			return res.getString(id);
		return res.getString(id, args);
	}

	/**
	 * fallback when context is null.
	 */
	public static String getStringOr(Context context, int id, String fallback)
	{
		return context == null ? fallback : getString(context, id);
	}

	public static Spanned getStyledText(Context context, int id, Object... args)
	{
		return isResourceId(id) ? getStyledText(context.getResources(), id, args)
				: new SpannedString(hiddenString(id, args));
	}

	public static Spanned getStyledText(Resources res, int id, Object... args)
	{
		if (!isResourceId(id))
			return new SpannedString(hiddenString(id, args));
		if (args == null || args.length == 0)
			return new SpannedString(res.getText(id));
		return new SpannedString(res.getString(id, args));
	}

	/**
	 * One string per id, in the order of ids.
	 */
	public static String[] getStrings(Resources res, int[] ids)
	{
		String[] strings = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			strings[i] = getString(res, ids[i]);
		return strings;
	}

	public static String[] getStringArray(Context context, int id)
	{
		return isResourceId(id) ? context.getResources().getStringArray(id) : hiddenArray(id);
	}

	public static String[] getStringArray(Resources res, int id)
	{
		return isResourceId(id) ? res.getStringArray(id) : hiddenArray(id);
	}

	public static int getColor(Resources res, int id)
	{
		return res.getColor(id);
	}

	/**
	 * android.resource://pkg/type/entry for resource id of package pkg, or null when the package or
	 * the id is not found.
	 */
	public static Uri getResourceUri(PackageManager pm, String pkg, int id, String type)
	{
		try
		{
			String entry = pm.getResourcesForApplication(pkg).getResourceEntryName(id);
			return Uri.parse("android.resource://" + pkg + "/" + type + "/" + entry);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warn("ResourceUtils", "getResourceUri: no package " + pkg);
		}
		catch (Resources.NotFoundException e)
		{
			Logger.warn("ResourceUtils", "getResourceUri: no resource " + id + " in " + pkg);
		}
		return null;
	}

	/**
	 * Full name ("pkg:type/entry") of resource id of the activity's application, or null when
	 * the application or the id is not found.
	 */
	public static String getResourceName(PackageManager pm, ActivityInfo info, int id)
	{
		try
		{
			return pm.getResourcesForApplication(info.applicationInfo).getResourceName(id);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warn("ResourceUtils", "getResourceName: no package " + info.packageName);
		}
		catch (Resources.NotFoundException e)
		{
			Logger.warn("ResourceUtils", "getResourceName: no resource " + id + " in " + info.packageName);
		}
		return null;
	}

	private static String hiddenString(int id, Object[] args)
	{
		StringBuilder sb = new StringBuilder("#").append(id);
		if (args != null)
			for (Object arg : args)
				sb.append(' ').append(arg);
		return sb.toString();
	}

	private static String[] hiddenArray(int id)
	{
		int count = DEFAULT_ARRAY_COUNT;
		for (int[] entry : arrayCounts)
		{
			if (entry[0] == id)
			{
				count = entry[1];
				break;
			}
		}
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = "#" + id + ":" + i;
		return items;
	}
}
