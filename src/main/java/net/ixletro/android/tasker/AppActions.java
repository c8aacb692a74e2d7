/*
 * ExecuteService first asks handles whether a code belongs here, then calls run, which dispatches
 * on the code and returns an ActionResult for every path. Arguments are read through
 * ExecuteService.getArgString and getArgInt with the task's local variables, apart from the
 * boolean and app arguments read straight from the action. Every action that opens another app's
 * screen goes through the static start, which marks the intent as a new task and turns a missing
 * handler or a refused start into a logged Err. Kill app and calendar insert work directly through
 * ActivityManager, su or the calendar provider instead of an activity.
 */
package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The app actions of group 15 as ExecuteService runs them: set alarm, calendar insert, go home,
 * kill app, load app, load last app and open map. Other apps are started as new tasks; an app
 * that is missing, or that nothing handles, is an error.
 */
final class AppActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_KILL_APP = 18;
	static final int ACTION_LOAD_APP = 20;
	static final int ACTION_LOAD_LAST_APP = 22;
	static final int ACTION_GO_HOME = 25;
	static final int ACTION_OPEN_MAP = 119;
	static final int ACTION_SET_ALARM = 566;
	static final int ACTION_CALENDAR_INSERT = 567;

	/** open map modes: a point on the map, street view, navigation */
	private static final int MAP_POINT = 0;
	/**
	 * Any mode other than MAP_POINT and MAP_STREET_VIEW is handled as navigation in openMap.
	 */
	private static final int MAP_STREET_VIEW = 1;

	/**
	 * Both are in milliseconds, for building event start, end and length.
	 */
	private static final long MINUTE = 60000L;
	private static final long DAY = 86400000L;

	private final Context context;

	AppActions(Context context)
	{
		this.context = context;
	}

	/**
	 * This is true for exactly the codes run dispatches, so run's default branch is reached only
	 * if the two lists drift apart.
	 */
	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_KILL_APP:
		case ACTION_LOAD_APP:
		case ACTION_LOAD_LAST_APP:
		case ACTION_GO_HOME:
		case ACTION_OPEN_MAP:
		case ACTION_SET_ALARM:
		case ACTION_CALENDAR_INSERT:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_SET_ALARM:
		{
			int hour = ExecuteService.getArgInt(context, 0, action, locals);
			int minute = ExecuteService.getArgInt(context, 1, action, locals);
			// A time such as 24:00 or 7:60 is rejected here, before any alarm intent is built.
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
			{
				Logger.warn(LOGTAG, "set alarm: bad time " + hour + ":" + minute);
				return ActionResult.Err;
			}
			return start(context, ActionSpecs.createAlarmIntent(hour, minute, ExecuteService.getArgString(context, 2, action, locals),
					action.getBoolArg(3).getValue()));
		}
		case ACTION_CALENDAR_INSERT:
			return insertEvent(action, locals);
		case ACTION_GO_HOME:
		{
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			// the home screen page, for the launchers that take one
			home.putExtra("page", ExecuteService.getArgInt(context, 0, action, locals));
			return start(context, home);
		}
		case ACTION_KILL_APP:
			return killApp(action.getViewArg(0), action.getBoolArg(1).getValue());
		case ACTION_LOAD_APP:
			return loadApp(action, locals);
		case ACTION_LOAD_LAST_APP:
			return loadLastApp();
		case ACTION_OPEN_MAP:
			return openMap(action, locals);
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * Starts an activity for an action, in a new task; fails when nothing handles the intent or
	 * the app may not start it. The other action groups start their activities here too.
	 */
	static ActionResult start(Context context, Intent intent)
	{
		// The flag is added to the caller's intent in place; starting from a context that is not
		// an activity requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
			return ActionResult.OK;
		}
		catch (ActivityNotFoundException e)
		{
			Logger.warn(LOGTAG, "no activity for " + intent);
			return ActionResult.Err;
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "not allowed: " + intent + ": " + e.getMessage());
			return ActionResult.Err;
		}
	}

	/**
	 * Args: 0 app, 1 data (a URI handed to it), 2 exclude from the recent apps.
	 */
	private ActionResult loadApp(TaskAction action, Bundle locals)
	{
		AppActionArg app = action.getViewArg(0);
		if (app == null || !app.hasPackage())
		{
			Logger.warn(LOGTAG, "load app: no app");
			return ActionResult.Err;
		}
		Intent intent;
		// Without a class name, the package's launch intent is used; that lookup gives null when
		// the package has no launcher activity or is not installed.
		if (TextUtils.isEmpty(app.getClassName()))
			intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		else
		{
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(app.getPackageName(), app.getClassName());
		}
		// An explicit class always gives an intent, so only the launch-intent lookup can fail
		// here; a missing explicit class fails later, in start.
		if (intent == null)
		{
			Logger.warn(LOGTAG, "load app: " + app.getPackageName() + " not installed");
			return ActionResult.Err;
		}
		String data = ExecuteService.getArgString(context, 1, action, locals).trim();
		if (data.length() > 0)
			intent.setData(Uri.parse(data));
		if (action.getBoolArg(2).getValue())
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return start(context, intent);
	}

	/**
	 * The most recent task of another app comes to the front.
	 */
	private ActionResult loadLastApp()
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most the five most recent tasks are checked, and unavailable ones are left out.
		List<ActivityManager.RecentTaskInfo> recent = am.getRecentTasks(5, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		if (recent != null)
		{
			for (ActivityManager.RecentTaskInfo info : recent)
			{
				Intent base = info.baseIntent;
				// Tasks without a component and this app's own tasks are skipped, so the first
				// other app in the list is the one loaded.
				if (base == null || base.getComponent() == null
						|| base.getComponent().getPackageName().equals(context.getPackageName()))
					continue;
				// A copy is taken so that start's added flags do not touch the system's
				// RecentTaskInfo intent.
				Intent intent = new Intent(base);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				return start(context, intent);
			}
		}
		Logger.warn(LOGTAG, "load last app: none known");
		return ActionResult.Err;
	}

	/**
	 * Ends the app's background processes; useRoot: stops it altogether through the superuser.
	 */
	private ActionResult killApp(AppActionArg app, boolean useRoot)
	{
		if (app == null || !app.hasPackage())
		{
			Logger.warn(LOGTAG, "kill app: no app");
			return ActionResult.Err;
		}
		String pkg = app.getPackageName();
		if (useRoot)
		{
			if (!RootUtil.isRooted())
			{
				Logger.warn(LOGTAG, "kill app: no root");
				return ActionResult.Err;
			}
			try
			{
				// The stop runs as a su shell command, and only exit status 0 counts as success.
				Process p = Runtime.getRuntime().exec(new String[] { "su", "-c", "am force-stop " + pkg });
				return (p.waitFor() == 0) ? ActionResult.OK : ActionResult.Err;
			}
			catch (IOException e)
			{
				Logger.warn(LOGTAG, "kill app: " + e.toString());
				return ActionResult.Err;
			}
			catch (InterruptedException e)
			{
				return ActionResult.Err;
			}
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try
		{
			// Without the KILL_BACKGROUND_PROCESSES permission, this throws SecurityException.
			am.killBackgroundProcesses(pkg);
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "kill app: " + e.getMessage());
			return ActionResult.Err;
		}
		return ActionResult.OK;
	}

	/**
	 * Args: 0 mode (point, street view, navigate), 1 address, 2 "lat,long", 3 zoom (point only),
	 * 4 label (point only). One of address and lat/long is given; street view takes lat/long.
	 */
	private ActionResult openMap(TaskAction action, Bundle locals)
	{
		int mode = ExecuteService.getArgInt(context, 0, action, locals);
		String address = ExecuteService.getArgString(context, 1, action, locals).trim();
		// Spaces are removed first, so "51.5, -0.1" becomes "51.5,-0.1" before the pattern check.
		String latLong = ExecuteService.getArgString(context, 2, action, locals).replace(" ", "");
		boolean haveLatLong = latLong.length() > 0;
		// The pattern allows an optional minus sign, then digits and dots on each side of one
		// comma, e.g. "-33.86,151.2"; it does not check ranges.
		if (haveLatLong && !latLong.matches("-?[0-9.]+,-?[0-9.]+"))
		{
			Logger.warn(LOGTAG, "open map: bad lat,long " + latLong);
			return ActionResult.Err;
		}
		// Street view needs lat/long, while point and navigation also accept an address alone.
		if (!haveLatLong && (address.length() == 0 || mode == MAP_STREET_VIEW))
		{
			Logger.warn(LOGTAG, "open map: no place");
			return ActionResult.Err;
		}
		String where = haveLatLong ? latLong : address;

		Uri uri;
		if (mode == MAP_POINT)
		{
			String query = where;
			String label = ExecuteService.getArgString(context, 4, action, locals).trim();
			// The label is only added to a lat/long query, e.g. "51.5,-0.1(Home)"; an address
			// query stays as it is.
			if (haveLatLong && label.length() > 0)
				query += "(" + label + ")";
			// With an address, the map is centred on 0,0 and the address is sent as the search
			// query; the zoom arg is added either way.
			uri = Uri.parse("geo:" + (haveLatLong ? latLong : "0,0") + "?z=" + ExecuteService.getArgInt(context, 3, action, locals)
					+ "&q=" + Uri.encode(query));
		}
		else if (mode == MAP_STREET_VIEW)
			uri = Uri.parse("google.streetview:cbll=" + latLong);
		else
			uri = Uri.parse("google.navigation:q=" + Uri.encode(where));
		return start(context, new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Args: 0 time as "in minutes[/lasting minutes]" (empty: now, a moment), 1 calendar (its
	 * name), 2 title, 3 description, 4 location, 5 all day, 6 shown as available.
	 */
	private ActionResult insertEvent(TaskAction action, Bundle locals)
	{
		String time = ExecuteService.getArgString(context, 0, action, locals).trim();
		long offset = 0;
		long length = 0;
		if (time.length() > 0)
		{
			String[] parts = time.split(Pattern.quote("/"));
			// For "30/90", in is 30 and lasting is 90; with no slash, lasting is 0, and a part
			// that does not parse gives null and the error below.
			Integer in = TaskerUtils.parseInteger(parts[0].trim());
			Integer lasting = (parts.length == 2) ? TaskerUtils.parseInteger(parts[1].trim()) : Integer.valueOf(0);
			// More than one slash, as in "1/2/3", is rejected.
			if (parts.length > 2 || in == null || lasting == null)
			{
				Logger.warn(LOGTAG, "calendar insert: bad time " + time);
				return ActionResult.Err;
			}
			// The int is widened to long, so 90 minutes is 5,400,000 ms with no int overflow.
			offset = in.intValue() * MINUTE;
			length = lasting.intValue() * MINUTE;
		}

		ContentResolver cr = context.getContentResolver();
		String calendarName = ExecuteService.getArgString(context, 1, action, locals);
		Long calendarId = null;
		try
		{
			// The calendar is matched on its display name; if several calendars share the name,
			// the first row returned is used.
			Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID },
					CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?", new String[] { calendarName }, null);
			if (c != null)
			{
				// An empty cursor leaves calendarId null, which the check below reports as no
				// calendar.
				if (c.moveToFirst())
					calendarId = c.getLong(0);
				c.close();
			}
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "calendar insert: " + e.getMessage());
			return ActionResult.Err;
		}
		if (calendarId == null)
		{
			Logger.warn(LOGTAG, "calendar insert: no calendar " + calendarName);
			return ActionResult.Err;
		}

		boolean allDay = action.getBoolArg(5).getValue();
		// With an empty time arg, offset and length are 0, so the event starts and ends now.
		long start = System.currentTimeMillis() + offset;
		long end = start + length;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, ExecuteService.getArgString(context, 2, action, locals));
		values.put(CalendarContract.Events.DESCRIPTION, ExecuteService.getArgString(context, 3, action, locals));
		values.put(CalendarContract.Events.EVENT_LOCATION, ExecuteService.getArgString(context, 4, action, locals));
		if (allDay)
		{
			// all-day events run from UTC midnight to midnight
			start -= start % DAY;
			// The start is dropped back to UTC midnight, and the length is rounded up to whole
			// days with at least one: a length of 0 or 90 minutes gives 1 day, and 25 hours gives
			// (90,000,000 + 86,399,999) / 86,400,000 = 2 days.
			end = start + DAY * Math.max(1, (length + DAY - 1) / DAY);
			values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
		}
		else
			values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		// The provider expects 1 or 0 here, not a boolean.
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		// If arg 6 is set, the event is shown as free; otherwise it is shown as busy.
		values.put(CalendarContract.Events.AVAILABILITY, action.getBoolArg(6).getValue()
				? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY);
		try
		{
			// insert returns the new event's URI, and a null result is treated as a failure.
			return (cr.insert(CalendarContract.Events.CONTENT_URI, values) != null) ? ActionResult.OK : ActionResult.Err;
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "calendar insert: " + e.getMessage());
			return ActionResult.Err;
		}
	}
}
