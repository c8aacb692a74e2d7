package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Time and calendar helpers: the current time, minutes of the day, time and date texts, and the
 * calendar providers with their calendars and events (state 5, the calendar variables and the
 * calendar pickers of the action editor). Calendar queries need READ_CALENDAR.
 */
public final class Clock
{
	private static final String LOGTAG = "Clock";

	/**
	 * The calendar provider authorities, current first. An index into this array is also the
	 * type of a calendar observer (getObserverName, getWakeLockName).
	 */
	private static final String[] calendarAuthorities = { CalendarContract.AUTHORITY, "calendar" };

	private Clock()
	{
	}

	public static int toMinutes(int hour, int minute)
	{
		return hour * 60 + minute;
	}

	public static Calendar now()
	{
		return Calendar.getInstance();
	}

	/**
	 * A time stamp with date and seconds, for example "2024-03-01 13:05:09".
	 */
	public static String formatTime(long millis)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Long.valueOf(millis));
	}

	/**
	 * Hours and minutes of the day, 24 hour clock, for example "09:05".
	 */
	public static String formatTime(Calendar calendar)
	{
		return new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
	}

	/**
	 * The date in the user's date format.
	 */
	public static String formatDate(Context context, Calendar calendar)
	{
		return android.text.format.DateFormat.getDateFormat(context).format(calendar.getTime());
	}

	public static int count()
	{
		return calendarAuthorities.length;
	}

	/**
	 * Whether calendar provider i is on the device.
	 */
	public static boolean isAvailable(PackageManager pm, int i)
	{
		return pm.resolveContentProvider(calendarAuthorities[i], 0) != null;
	}

	public static String getObserverName(int type)
	{
		return calendarAuthorities[type];
	}

	/**
	 * The ContentRegistry key of the wake lock held while a change of observer type is handled.
	 */
	public static String getWakeLockName(int type)
	{
		return "CalendarObserver." + calendarAuthorities[type];
	}

	/**
	 * Calendar names to calendar ids. id -1 takes every calendar, otherwise only that one;
	 * visibleOnly leaves out the calendars the user hides; sorted orders the names. Never null.
	 */
	public static Map getCalendars(ContentResolver cr, int id, boolean visibleOnly, boolean sorted)
	{
		Map calendars = sorted ? new TreeMap(String.CASE_INSENSITIVE_ORDER) : new HashMap();

		StringBuilder selection = new StringBuilder();
		List args = new ArrayList();
		if (id != -1)
		{
			selection.append(CalendarContract.Calendars._ID).append(" = ?");
			args.add(String.valueOf(id));
		}
		if (visibleOnly)
		{
			if (selection.length() > 0)
				selection.append(" AND ");
			selection.append(CalendarContract.Calendars.VISIBLE).append(" = ?");
			args.add("1");
		}

		Cursor c = query(cr, CalendarContract.Calendars.CONTENT_URI,
			new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME },
			selection.length() == 0 ? null : selection.toString(), (String[]) args.toArray(new String[args.size()]));
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					String name = c.getString(1);
					if (name != null)
						calendars.put(name, Integer.valueOf(c.getInt(0)));
				}
			}
			finally
			{
				c.close();
			}
		}
		return calendars;
	}

	/**
	 * The different event locations in the named calendar, sorted; all calendars when the name is
	 * empty. Never null.
	 */
	public static List getLocations(ContentResolver cr, String calendarName)
	{
		return getEventValues(cr, CalendarContract.Events.EVENT_LOCATION, calendarName);
	}

	/**
	 * The different event titles in the named calendar, sorted; all calendars when the name is
	 * empty. Never null.
	 */
	public static List getTitles(ContentResolver cr, String calendarName)
	{
		return getEventValues(cr, CalendarContract.Events.TITLE, calendarName);
	}

	private static List getEventValues(ContentResolver cr, String column, String calendarName)
	{
		TreeSet values = new TreeSet(String.CASE_INSENSITIVE_ORDER);

		String selection = null;
		String[] args = null;
		if (!TextUtils.isEmpty(calendarName))
		{
			selection = CalendarContract.Events.CALENDAR_DISPLAY_NAME + " = ?";
			args = new String[] { calendarName };
		}

		Cursor c = query(cr, CalendarContract.Events.CONTENT_URI, new String[] { column }, selection, args);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					String value = c.getString(0);
					if (!TextUtils.isEmpty(value))
						values.add(value);
				}
			}
			finally
			{
				c.close();
			}
		}
		return new ArrayList(values);
	}

	/**
	 * The event instances going on at nowSecs (seconds since the epoch), shortest first. Each
	 * record holds title (label), location (subLabel), description (detail), availability
	 * (priority), calendar id (count) and calendar name (note), with start and end in seconds.
	 * Never null.
	 */
	public static List getCurrentEvents(Context context, long nowSecs)
	{
		List events = new ArrayList();
		long nowMillis = nowSecs * 1000;

		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, nowMillis);
		ContentUris.appendId(builder, nowMillis);

		Cursor c = query(context.getContentResolver(), builder.build(),
			new String[] {
				CalendarContract.Instances.TITLE,
				CalendarContract.Instances.EVENT_LOCATION,
				CalendarContract.Instances.DESCRIPTION,
				CalendarContract.Instances.AVAILABILITY,
				CalendarContract.Instances.CALENDAR_ID,
				CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END
			},
			CalendarContract.Instances.BEGIN + " <= ? AND " + CalendarContract.Instances.END + " > ?",
			new String[] { String.valueOf(nowMillis), String.valueOf(nowMillis) });
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					String calendarName = c.getString(5);
					ElapsedRecord er = new ElapsedRecord(c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
						c.getInt(4), calendarName == null ? "" : calendarName);
					er.startTime = c.getLong(6) / 1000;
					er.endTime = c.getLong(7) / 1000;
					events.add(er);
				}
			}
			finally
			{
				c.close();
			}
		}
		Collections.sort(events, new DurationComparator());
		return events;
	}

	/**
	 * Null when the provider is missing or refuses the query, which is logged.
	 */
	private static Cursor query(ContentResolver cr, Uri uri, String[] projection, String selection, String[] args)
	{
		Cursor c = null;
		try
		{
			c = cr.query(uri, projection, selection, args, null);
		}
		catch (Exception e)
		{
			Logger.logException(LOGTAG, "query " + uri, e);
		}
		return c;
	}
}
