/*
 * Holds a static table of event specifications and, when the class loads, indexes it by code and
 * by category; the other methods query these for labels, argument details, intent actions,
 * receiver classes and option lists. Localized names live in eventSpecNames, which loadEventNames
 * fills in the same order as eventSpecs, so getEventLabel, getEventCodeByName,
 * getSortedEventNames, populateFeatureEvents and the sort in initCategories need loadEventNames to
 * have run first. updateUnavailableEvents builds a shared set of unavailable codes from installed
 * packages, sensors, SDK level and accessibility, and isEventAvailable reads it. appendEventXml
 * and its helpers write the whole table out as XML text.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventSpecs
{
	/**
	 * Maps fully qualified widget class names to small type codes; several classes share a code,
	 * for example the two image classes both map to 2.
	 */
	private static Map <String, Integer> widgetTypeCodes;

	static
	{
		widgetTypeCodes = new HashMap<String, Integer>();
		widgetTypeCodes.put("android.widget.ImageButton", 2);
		widgetTypeCodes.put("android.widget.ImageView", 2);
		widgetTypeCodes.put("android.widget.ToggleButton", 3);
		widgetTypeCodes.put("android.widget.CompoundButton", 3);
		widgetTypeCodes.put("android.widget.CheckBox", 4);
		widgetTypeCodes.put("android.widget.Button", 1);
		widgetTypeCodes.put("android.widget.TextView", 5);		
		widgetTypeCodes.put("com.android.launcher2.BubbleTextView", 6);		
	}


	/**
	 * Returns the code only for an exact class-name match and 99 otherwise, including for null; no
	 * superclass lookup is done, so a subclass of a listed widget also gets 99.
	 */
	public static int getWidgetTypeCode(String widgetClass)
	{
		int n = 99;
		if (widgetClass != null)
			if (widgetTypeCodes.containsKey(widgetClass))
				n = widgetTypeCodes.get(widgetClass);
		return n;
	}

	// code, label resource, category, name, intent action, data scheme, two flags,
	// then four values for each argument
	static public final LabeledItem[] eventSpecs =
	{
		new LabeledItem(203, 342, 80, "battery_changed", "android.intent.action.BATTERY_CHANGED", null, true, false),
		new LabeledItem(205, 1665, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),
		new LabeledItem(206, 775, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),
		new LabeledItem(305, 1506, 10, "alarm", null, null, true, true, 1, 936, "t", 0),
		new LabeledItem(306, 303, 10, "alarm_done", null, null, true, true),
		new LabeledItem(300, 1734, 10, null, "android.intent.action.DATE_CHANGED", null, true, true),
		new LabeledItem(302, 1638, 10, "date_set", "android.intent.action.TIME_SET", null, true, false),
		new LabeledItem(304, 782, 10, null, "android.intent.action.TIMEZONE_CHANGED", null, true, false),
		new LabeledItem(210, 763, 20, null, "android.intent.action.SCREEN_OFF", null, true, false),
		new LabeledItem(208, 841, 20, "screen_on", "android.intent.action.SCREEN_ON", null, true, false),
		new LabeledItem(1000, 1704, 20, "user_present", "android.intent.action.USER_PRESENT", null, true, false),
		new LabeledItem(230, 1073, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(224, 1107, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(228, 464, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(222, 1144, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(220, 1445, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(226, 1744, 30, "file", null, null, false, false, 1, 723, "f", 0),
		new LabeledItem(3000, 738, 50, "accelerometer_gesture", null, null, false, false, 1, 1180, "", 0, 1, 923, "acc", 0),
		new LabeledItem(3001, 812, 50, "shake", null, null, false, false, 0, 1553, "", 0, 0, 1542, "", 0, 0, 1054, "", 0),
		new LabeledItem(2003, 162, 70, "missed_call", "net.ixletro.android.tasker.MCALLMYUM", null, true, false, 1, 422, "p", 1),
		new LabeledItem(4, 539, 70, "phone_idle", "android.intent.action.PHONE_STATE", null, true, false),
		new LabeledItem(2, 431, 70, "phone_offhook", "android.intent.action.PHONE_STATE", null, true, false),
		new LabeledItem(6, 858, 70, "phone_ringing", "android.intent.action.PHONE_STATE", null, true, false, 1, 422, "p", 1),
		new LabeledItem(7, 644, 70, "received_sms", "net.ixletro.android.tasker.SMSUM", null, false, false, 0, 1689, "", 0, 1, 19, "sms", 1, 1, 57, "t", 0),
		new LabeledItem(2010, 1278, 70, "sms_failure", null, null, false, false, 1, 1288, "sms", 1),
		new LabeledItem(2005, 1584, 70, "sms_success", null, null, false, false, 1, 1288, "sms", 1),
		new LabeledItem(215, 137, 40, "camera_button", "android.intent.action.CAMERA_BUTTON", null, true, true),
		new LabeledItem(216, 75, 40, "button_search_long", "android.intent.action.SEARCH_LONG_PRESS", null, true, false),
		new LabeledItem(134, 264, 40, "media_mounted", "android.intent.action.MEDIA_MOUNTED", "file", true, false, 1, 1639, "t", 0, 0, 113, "", 0),
		new LabeledItem(136, 1595, 40, "media_removed", "android.intent.action.MEDIA_REMOVED", "file", true, false),
		new LabeledItem(135, 241, 40, "media_unmounted", "android.intent.action.MEDIA_UNMOUNTED", "file", true, false),
		new LabeledItem(411, 1307, 90, "boot_completed", "android.intent.action.BOOT_COMPLETED", null, false, true),
		new LabeledItem(413, 545, 90, "shutdown", "android.intent.action.ACTION_SHUTDOWN", null, true, true),
		new LabeledItem(422, 1046, 90, null, "android.intent.action.DEVICE_STORAGE_LOW", null, true, true),
		new LabeledItem(429, 457, 90, null, "android.intent.action.LOCALE_CHANGED", null, true, false),
		new LabeledItem(450, 1698, 90, "new_package", "android.intent.action.PACKAGE_ADDED", "package", true, false, 1, 1180, "t", 0),
		new LabeledItem(451, 914, 90, "package_removed", "android.intent.action.PACKAGE_REMOVED", "package", true, false, 1, 1180, "t", 0),
		new LabeledItem(453, 513, 90, "package_updated", "android.intent.action.PACKAGE_ADDED", "package", true, false, 1, 1180, "t", 0),
		new LabeledItem(307, 1133, 95, null, null, null, false, false),
		new LabeledItem(460, 920, 90, null, "android.intent.action.WALLPAPER_CHANGED", null, true, false),
		new LabeledItem(3060, 1109, 100, "variable_cleared", null, null, false, false, 1, 1610, "var", 0),
		new LabeledItem(3050, 601, 100, "variable_set", null, null, false, false, 1, 1610, "var", 0, 1, 807, "t", 0),
		new LabeledItem(462, 418, 105, "button_view_clicked", "net.ixletro.android.tasker.ACCESSY", null, true, false, 1, 936, "t", 0, 0, 371, "", 0, 0, 806, "", 0, 0, 955, "", 0),
		new LabeledItem(3071, 517, 105, "zoom_click", "net.ixletro.android.zoom.ACTION_CLICK", "widget", true, false, 1, 1006, "t", 0, 1, 1612, "t", 0),
		new LabeledItem(463, 1219, 105, "new_window", "net.ixletro.android.tasker.NWINNY", null, true, false, 1, 936, "t", 0, 0, 623, "", 0),
		new LabeledItem(461, 1401, 105, "new_notification", "net.ixletro.android.tasker.NNORUM", null, true, false, 2, 1563, "", 0, 1, 525, "t", 0),
		new LabeledItem(2000, 385, 105, "notification_clicked", "net.ixletro.android.tasker.NOTORUM", null, false, false, 2, 1563, "", 0, 1, 525, "t", 0),
		new LabeledItem(425, R.string.en_email_received, 110, "received_email", null, "email", true, true, 1, 1298, "t", 1, 1, 927, "t", 0, 1, 1004, "t", 1),
		new LabeledItem(446, R.string.en_gentlealarm, 110, "gentle_alarm", null, null, true, false, 0, 1078, "", 0, 1, 1180, "t", 0, 1, 897, "t", 0, 1, 1716, "t", 0, 0, 1689, "", 0),
		new LabeledItem(428, R.string.en_kaloer_clock, 110, "kaloer_clock", null, null, true, false, 0, 1078, "", 0, 1, 1180, "t", 0),
		new LabeledItem(448, R.string.en_notifymyandroid, 110, "notifymyandroid", "com.usk.app.notifymyandroid.NEW_NOTIFICATION", null, true, false, 1, 736, "t", 0, 1, 1078, "t", 0, 1, 941, "t", 0, 1, 1592, "t", 0),
		new LabeledItem(444, R.string.en_pomodroido, 110, "pomodroido", null, null, true, false, 0, 1078, "", 0),
		new LabeledItem(445, R.string.en_radardroid, 110, "radardroid", null, null, true, false, 0, 1078, "", 0),
		new LabeledItem(447, R.string.en_redditnotify, 110, "redditnotify", null, null, true, false, 0, 1078, "", 0, 0, 724, "", 0, 1, 897, "t", 0),
		new LabeledItem(424, R.string.en_screebl, 110, "screebl", ScreeblPackages.orientationStateAction, null, true, false, 0, 900, "", 0),
		new LabeledItem(426, R.string.en_widgetlocker, 110, "widgetlocker", null, null, true, false, 0, 1078, "", 0),
		new LabeledItem(427, R.string.en_openwatch, 110, "openwatch", null, null, true, false, 0, 1078, "", 0)
	};


	/**
	 * Maps a category code to a string resource id; its key set also defines the category list and
	 * the per-category event lists built below, so every category used in eventSpecs needs a key
	 * here.
	 */
	public static final Map <Integer, Integer> categoryNameIds;
	static
	{
		categoryNameIds = new HashMap<Integer, Integer>();
		categoryNameIds.put(10, 265);
		categoryNameIds.put(20, 0);
		categoryNameIds.put(30, 1653);
		categoryNameIds.put(40, 1430);
		categoryNameIds.put(50, 1028);
		categoryNameIds.put(70, 256);
		categoryNameIds.put(80, 263);
		categoryNameIds.put(90, 1695);
		categoryNameIds.put(100, 1249);
		categoryNameIds.put(95, 515);
		categoryNameIds.put(105, 239);
		categoryNameIds.put(110, 50);
		// Category 999 names R.string.blank and has no entry in categoryIconIds; getEventLabel
		// prefixes its events and getSortedEventNames skips them.
		categoryNameIds.put(999, R.string.blank);
	}


	/**
	 * Maps a category code to a drawable id, read by getCategoryIconId; 999 has no entry here.
	 */
	private static final Map <Integer, Integer> categoryIconIds;
	static
	{
		categoryIconIds = new HashMap<Integer, Integer>();
		categoryIconIds.put(20, R.drawable.icon_display);
		categoryIconIds.put(30, R.drawable.icon_new);
		categoryIconIds.put(40, R.drawable.icon_hardware_small);
		categoryIconIds.put(50, R.drawable.zzr_icon_sysmonitor_small);
		categoryIconIds.put(70, android.R.drawable.stat_sys_phone_call);
		categoryIconIds.put(80, R.drawable.icon_battery_small);
		categoryIconIds.put(90, android.R.drawable.sym_def_app_icon); 
		categoryIconIds.put(95, R.drawable.icon_tasker);	
		categoryIconIds.put(100, R.drawable.icon_variable);	
		categoryIconIds.put(110, android.R.drawable.ic_input_add);	
		categoryIconIds.put(10, R.drawable.contexttime);
		categoryIconIds.put(105, R.drawable.task_repeat_replace);
	}
	
	/**
	 * Holds event codes in eventSpecs table order; appendEventXml and appendEventStubXml walk this
	 * list.
	 */
	private static List eventCodes = new ArrayList();
	/**
	 * Holds category codes in HashMap key order until initCategories reorders them; the category
	 * index methods below are positions in this list.
	 */
	private static List categoryCodes = new ArrayList();
	/**
	 * Maps an event code to its LabeledItem; getEventSpec and most lookups read it.
	 */
	private static Map eventSpecsByCode = new HashMap();
	/**
	 * Maps a category code to a List of its event codes, which initCategories sorts by label.
	 */
	private static Map eventCodesByCategory = new HashMap();
	/**
	 * Holds localized event names with the same indexes as eventSpecs; it is null until
	 * loadEventNames runs.
	 */
	private static String [] eventSpecNames = null;
	
	/**
	 * Runs after the tables above because static initializers run in textual order; a spec whose
	 * category has no key in categoryNameIds would get a null list and make class loading fail
	 * with an exception.
	 */
	static
	{
		for (Iterator i = categoryNameIds.keySet().iterator(); i.hasNext(); )
		{
			Integer categoryCode = (Integer) i.next();
			categoryCodes.add(categoryCode);
			eventCodesByCategory.put(categoryCode, new ArrayList());
		}
		// Each spec is registered by code, appended in table order and added to its category's
		// list; a repeated code would overwrite the map entry but still appear twice in the lists.
		for (int i = 0; i < eventSpecs.length; i++)
		{
			LabeledItem eventSpec = eventSpecs[i];
			eventSpecsByCode.put(eventSpec.code, eventSpec);
			eventCodes.add(eventSpec.code);
			   ((List) eventCodesByCategory.get(eventSpec.category)).add(eventSpec.code);
		}	
	}


	
	/**
	 * Reorders categoryCodes through TaskSorter.sortItems, passing the codes 110 and 999, then
	 * sorts every category's event list by label; the comparator calls getEventLabel, so
	 * loadEventNames must run first.
	 */
	public static void initCategories(Context c)
	{
		TaskSorter.sortItems(c, 110, 999, categoryCodes, categoryNameIds);

		for (Iterator i = eventCodesByCategory.values().iterator(); i.hasNext(); )
		{
			final List catList = (List) i.next();
			Collections.sort(catList, new EventNameComparator());
		}
	}

	/**
	 * Looks the localized name up in eventSpecNames and maps the index back to eventSpecs, which
	 * works because both arrays share their order; returns -1 for a null name or no match.
	 */
	public static int getEventCodeByName(String name)
	{
		int eventCode = -1;
		if (name != null)
		{
			int index = TaskerUtils.indexOfString(name, eventSpecNames);
			if (index != -1)
				eventCode = eventSpecs[index].code;
		}
		return eventCode;
	}

	/**
	 * This and the other spec delegates below expect a known code: getEventSpec returns null for
	 * an unknown one, and the call on that null throws NullPointerException.
	 */
	public static Visibility getPrivacyLevel(int eventCode, int argNum)
	{
		return getEventSpec(eventCode).getArgVisibility(argNum);
	}

	public static LabeledItem getEventSpec(int eventCode)
	{
		return (LabeledItem) eventSpecsByCode.get(eventCode);
	}

	public static String getArgDataType(int eventCode, int i)
	{
		return getEventSpec(eventCode).getArgSpec(i);
	}

	/**
	 * Every argument of event 3000 counts as a file argument, and that test runs first, so the
	 * spec of 3000 is never read; for other events the argument's spec must equal "f".
	 */
	public static boolean isFileArgType(int eventCode, int i)
	{
		return eventCode == 3000 || EventSpecs.getArgDataType(eventCode, i).equals("f");
	}

	/**
	 * Checks only membership in the table, not availability; the spec delegates rely on this being
	 * true for the code they get.
	 */
	public static boolean isKnownEventCode(int eventCode)
	{
		return eventSpecsByCode.containsKey(eventCode);
	}


	public static int  getArgCount(int eventCode)
	{
		return getEventSpec(eventCode).getArgCount();
	}
	public static int  getEventCategory    (int eventCode)
	{
		int category = getEventSpec(eventCode).category;
		return category;        
	}


	/**
	 * Scans eventSpecs linearly for the code and takes the name at the same index, so
	 * eventSpecNames must be loaded; a code not in the table leaves result null and then fails
	 * inside getEventCategory. Events in category 999 come back as "[REMOVED] " plus the name.
	 */
	public static String getEventLabel(int eventCode)
	{
		String result = null;

		for (int i = 0; i < EventSpecs.eventSpecs.length; i++)
			if (EventSpecs.eventSpecs[i].code == eventCode)
				result = eventSpecNames[i];

		if (getEventCategory(eventCode) == 999)
			result = "[REMOVED] " + result;
		return result;
	}

	/**
	 * Resolves the argument's name resource id through the spec and loads the string with no
	 * format arguments.
	 */
	public static String getArgNameLocal(Resources res, int eventCode, int argNum)
	{
		LabeledItem eventSpec = (LabeledItem) eventSpecsByCode.get(eventCode);
		return ResourceUtils.getString(res, eventSpec.getArgNameId(argNum), new Object[0]);
	}

	
	public static String getEventScheme(int eventCode)
	{
		return getEventSpec(eventCode).getTitle();
	}


	/**
	 * Reads comma-separated values as repeating X,Y,Z triples and appends each parsed Float to the
	 * matching list. A count not divisible by three throws ArrayIndexOutOfBoundsException part-way
	 * through a triple and returns false, with the earlier values left in the lists: "1,2,3,4"
	 * leaves X=[1,4], Y=[2], Z=[3]. A value that is not a number returns false the same way.
	 */
	public static boolean parseGestureData(String data, List valsX, List valsY, List valsZ)
	{
		boolean result = false;
		String [] vals = data.split(",");
		// split drops trailing empty strings, so input like ",,," yields no items, while an empty
		// string yields one empty item that then fails Float parsing.
		if (vals.length > 0)
		{
			try
			{
				int index = 0;
				while (index < vals.length) // XYZ 3 at a time
				{
					valsX.add(new Float(vals[index++].trim()));
					valsY.add(new Float(vals[index++].trim()));
					valsZ.add(new Float(vals[index++].trim()));
				}
				result = true;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				Logger.log(LOGTAG, "parseGestureData", e);
			}
			catch (NumberFormatException e)
			{
				Logger.log(LOGTAG, "parseGestureData", e);
			}
		}
		else
			Logger.log(LOGTAG, "parseGestureData: no items");
		return result;
	}

	/**
	 * Chooses the broadcast actions to listen for: fixed action tables for 305 and 306, one action
	 * per mail package for 425, a single action picked by the first int argument for several app
	 * events, and the spec's subtitle for all remaining codes.
	 */
	public static String [] getIntentActions(EventContext eventContext)
	{
		String [] actions;
		switch (eventContext.getEventCode())
		{
		case 305:
			actions = AlarmClockApps.alarmAlertActions;
			break;

		case 306:
			actions = AlarmClockApps.alarmDoneActions;
			break;

		case 425:
		{
			// Appends ".intent.action.EMAIL_RECEIVED" to each package name; getEmailPackage
			// reverses this mapping.
			actions = new String[K9MailPackages.k9Packages.length];
			int i = 0;
			for (String app : K9MailPackages.k9Packages)
				actions[i++] = app + ".intent.action.EMAIL_RECEIVED";
		}
		break;

		case 426:
			// The first int argument indexes the action table directly, so it must be in range for
			// that table; the same holds for the similar cases below.
			actions = new String [] { WidgetLockerActions.widgetLockerActions[eventContext.getIntArg(0).getValue()] };
			break;

		case 427:
			actions = new String [] { OpenWatchCommands.openWatchCommands[eventContext.getIntArg(0).getValue()] };
			break;

		case 428:
			actions = new String [] { KaloerClockActions.kaloerClockActions[eventContext.getIntArg(0).getValue()] };
			break;

		case 444:
			actions = new String [] { PomodroidoActions.pomodroidoActions[eventContext.getIntArg(0).getValue()] };
			break;

		case 445:
			actions = new String [] { "com.ventel.android.radardroid.action.STATUS_CHANGED" };
			break;

		case 446:
			actions = new String [] { GentleAlarmActions.gentleAlarmActions[eventContext.getIntArg(0).getValue()] };
			break;
			
		case 447:
			actions = new String [] { RedditNotifyActions.inboxActions[eventContext.getIntArg(0).getValue()] };
			break;

		case 448:
			actions = new String [] { "com.usk.app.notifymyandroid.NEW_NOTIFICATION" };
			break;

		default:
			// Returns a one-element array holding the spec's subtitle.
			actions = new String[] { EventSpecs.getEventSpec(eventContext.getEventCode()).getSubtitle() };
			break;
		}

		return actions;
	}

	/**
	 * Holds the codes hidden because a needed package, sensor, SDK level or service is missing;
	 * null means not yet computed, and isEventAvailable then reports every code available.
	 */
	private static Set unavailableEventCodes = null;
	/**
	 * Builds the set only on the first call or when force is true; a fresh set replaces the old
	 * one, so codes no longer missing a requirement become available again.
	 */
	public static synchronized void updateUnavailableEvents(Context c, boolean force)
	{
		if (unavailableEventCodes == null || force)
		{
			unavailableEventCodes = new HashSet();

			PackageManager pm = c.getPackageManager();
			// Without a PackageManager all package-based checks are skipped, and those events stay
			// available.
			if (pm != null)
			{
				String foundAlarmPackage = null;
				// The first installed package in alarmClockPackages is taken; with none installed,
				// both alarm events 305 and 306 are marked unavailable.
				for (String alarmClockApp : AlarmClockApps.alarmClockPackages)
				{
					if (PackageUtil.isInstalled(pm, alarmClockApp))
					{
						foundAlarmPackage = alarmClockApp;
						Logger.log(LOGTAG, "alarm package:" + foundAlarmPackage);
						break;
					}
				}
				if (foundAlarmPackage == null)
				{
					Logger.log(LOGTAG, "no known alarm package found");
					unavailableEventCodes.add(305);
					unavailableEventCodes.add(306);
				}

				// Called only after the new set exists, since checkPackageAvailability writes into
				// it directly.
				checkPackageAvailability(pm);

				if (!TaskerUtils.haveSmsMms(pm))
					unavailableEventCodes.add(7);
			}

			// 1: accelerometer
			if (!TaskerUtils.hasSensor(c, 1))
			{
				unavailableEventCodes.add(3000);
				unavailableEventCodes.add(3001);
			}

			// An SDK level below 4 hides 413; that level or a missing accessibility service also
			// hides the three codes that needsAccessibility reports.
			int sdkVersion = TaskerUtils.getSdkVersion();
			if (sdkVersion < 4)
				unavailableEventCodes.add(413);

			if (sdkVersion < 4 || !MyAccessibilityService.isAvailable(c))
			{
				Logger.log(LOGTAG, "no access manager");
				unavailableEventCodes.add(461);
				unavailableEventCodes.add(463);
				unavailableEventCodes.add(462);				
			}
		}
	}

	/**
	 * Adds or removes each package-dependent code, so it also updates an existing set, but
	 * unavailableEventCodes must already be non-null. Event 446 stays available if any of the
	 * three packages passes isInstalledWithVersion with 75.
	 */
	public static void checkPackageAvailability(PackageManager pm)
	{ 
		if (PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarm", 75) ||
			PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarmbeta", 75) ||
			PackageUtil.isInstalledWithVersion(pm, "com.mobitobi.android.gentlealarmtrial", 75))
			unavailableEventCodes.remove(446);
		else
			unavailableEventCodes.add(446);

		updateEventForPackages(pm, K9MailPackages.k9Packages, 425);				

		updateEventForPackages(pm, ScreeblPackages.screeblPackages, 424);

		// apps and eventCodes are parallel arrays in which apps[i] decides eventCodes[i], so index
		// 0 decides 3071; both must keep the same length and order, because the loop runs over
		// apps.length.
		String [] apps = new String [] {
				"net.ixletro.android.zoom",
				"com.teslacoilsw.widgetlocker",
				"net.artifix.pomodroido",
				"com.ventel.android.radardroid2",
				"com.smartmadsoft.openwatch",
				"org.kaloersoftware.kaloerclock",
				"com.gray101.redditnotify",
				"com.usk.app.notifymyandroid" };

		int [] eventCodes = new int[] {
				3071, 
				426,
				444,
				445,
				427,
				428,
				447,
				448 
		};

		for (int i = 0; i < apps.length; i++)
			if (!PackageUtil.isInstalled(pm, apps[i]))
				unavailableEventCodes.add(eventCodes[i]);
			else
				unavailableEventCodes.remove(eventCodes[i]);
	}

	/**
	 * Marks the code unavailable unless at least one of the packages is installed, and available
	 * otherwise.
	 */
	private static void updateEventForPackages(PackageManager pm, String [] packages, int eventCode)
	{
		if (!PackageUtil.isAnyInstalled(pm, packages))
			unavailableEventCodes.add(eventCode);
		else
			unavailableEventCodes.remove(eventCode);
	}

	/**
	 * Returns true for every code until updateUnavailableEvents has run once.
	 */
	public static synchronized boolean isEventAvailable(int eventCode)
	{
		return unavailableEventCodes == null || !unavailableEventCodes.contains(eventCode);
	}

	/**
	 * Matches the same three codes that updateUnavailableEvents hides when accessibility is
	 * missing.
	 */
	public static boolean needsAccessibility(int eventCode)
	{
		return 
			eventCode == 461 ||
			eventCode == 463 ||
			eventCode == 462;
	}

	/**
	 * There are 13 category keys, so this returns 12, and valid indexes run from 0 to 12.
	 */
	public static int getMaxCategoryIndex()
	{
		return categoryCodes.size() - 1;
	}

	/**
	 * Returns -1 for a category not in the list, as List.indexOf does.
	 */
	public static int getCategoryIndex(int categoryCode)
	{
		return categoryCodes.indexOf(categoryCode);
	}

	public static int getCategoryCodeAt(int categoryIndex)
	{
		return (Integer) categoryCodes.get(categoryIndex);
	}

	public static String getCategoryName(Resources res, int categoryCode)
	{
		return ResourceUtils.getString(res, (Integer) categoryNameIds.get(categoryCode), new Object[0]);
	}

	/**
	 * Takes a category index, not a code, and converts it through getCategoryCodeAt.
	 */
	public static int getCategoryEventCount(int categoryIndex)
	{
		return ((List) eventCodesByCategory.get(getCategoryCodeAt(categoryIndex))).size();
	}

	public static int getCategoryEventCode(int categoryIndex, int eventIndex)
	{
		return (Integer) (((List) eventCodesByCategory.get(getCategoryCodeAt(categoryIndex))).get(eventIndex));
	}

	private static final String LOGTAG = "EventSpecs";

	/**
	 * Unboxes the stored id, so a category with no icon entry, such as 999, throws
	 * NullPointerException.
	 */
	public static int getCategoryIconId(int categoryCode)
	{
		return categoryIconIds.get(categoryCode);
	}

	/**
	 * Maps an event to flag bits: 461 gives 64, 463 gives 32, 2000 keeps the starting 1, and every
	 * other code gives 0. For 462 the third int argument picks the value: 1 gives 1, 2 gives 2,
	 * anything else 3.
	 */
	public static int getEventFlagsFor(EventContext eventContext)
	{
		int flags = 1;

		switch (eventContext.getEventCode())
		{
		case 461:
			flags = 64;
			break;

		case 462:
			switch (eventContext.getIntArg(2).getValue())
		{
			case 1:
				flags = 1;
				break;

			case 2:
				flags = 2;
				break;

			default:
				flags = 3;
				break;
		}
		break;

		case 463:
			flags = 32;
			break;

		case 2000:
			break;

		default:
			flags = 0;
			break;
		}

		return flags;
	}

	public static String getEventTypeName(int eventCode)
	{
		LabeledItem eventSpec = (LabeledItem)eventSpecsByCode.get(eventCode);
		return eventSpec.getSettingName();
	}

	public static boolean isSystemEvent(int eventCode)
	{
		return ((LabeledItem) eventSpecsByCode.get(eventCode)).isChecked();
	}

	public static boolean isEventEnabled(int eventCode)
	{
		return ((LabeledItem) eventSpecsByCode.get(eventCode)).isEnabled();
	}

	/**
	 * Each call rebuilds the array from the specs' name resources by index, so position i always
	 * belongs to eventSpecs[i].
	 */
	public static void loadEventNames(Context c)
	{
		eventSpecNames = new String[eventSpecs.length];
		for (int i = 0; i < eventSpecs.length; i++)
			eventSpecNames[i] = ResourceUtils.getString(c, eventSpecs[i].getNameId(), new Object[0]);
	}

	/**
	 * Walks the names with a parallel index to skip category 999, then sorts in String natural
	 * order, which is case-sensitive, unlike EventNameComparator.
	 */
	public static List getSortedEventNames()
	{
		List names = new ArrayList();
		int i = 0;
		for (String name : eventSpecNames)
		{
			if (eventSpecs[i].category != 999)
				names.add(name);
			i++;
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Collects the codes whose spec reports isEnabled() as false.
	 */
	public static Set getVisibleEventCodes()
	{
		Set visibleEventCodes = new HashSet();
		for (Iterator i = eventSpecsByCode.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry me = (Map.Entry) i.next();
			if (!((LabeledItem)me.getValue()).isEnabled())
				visibleEventCodes.add(me.getKey());
		}
		return visibleEventCodes;
	}

	/**
	 * Passes the localized names and the specs together, so loadEventNames must have run.
	 */
	public static void populateFeatureEvents(Context c, Editor e, boolean all, List disabledItems)
	{
		ActionBase.addFeatureItems(c, e, ContextCategory.FeatureEvent, eventSpecNames, "eh", eventSpecs, all, disabledItems);
	}

	/**
	 * Reverses case 425 of getIntentActions by returning the mail package whose built action
	 * equals action, or null; action must not be null once there is a package to compare.
	 */
	public static String getEmailPackage(String action)
	{
		for (String p : K9MailPackages.k9Packages)
		{
			if (action.equals(p + ".intent.action.EMAIL_RECEIVED"))
				return p;
		}
		return null;
	}

	public static boolean isEmailReceivedAction(String action)
	{
		return getEmailPackage(action) != null;		
	}

	/**
	 * Uses the index of the first installed alarm package to pick the action at the same index in
	 * alarmDoneActions, so the two arrays must stay aligned; returns null when none is installed.
	 */
	public static Intent getAlarmIntent(PackageManager pm)
	{
		Intent i = null;
		int pi = PackageUtil.indexOfInstalled(pm, AlarmClockApps.alarmClockPackages);
		if (pi != -1)
			i = new Intent(AlarmClockApps.alarmDoneActions[pi]);
		return i;
	}

	/**
	 * Returns the string-array resource that holds an argument's choices, or -1 when the argument
	 * has none. For example, 462 gives 54 for arg 1, 33 for arg 2 and 66 otherwise; 446 gives 94
	 * for arg 0 and 96 otherwise; 447 has a list only for arg 0; 3001 gives 47 for arg 2, 56 for
	 * arg 0 and 86 otherwise. appendEventXml treats -1 as a plain value-or-variable argument.
	 */
	public static int getOptionsResource(int eventCode, int arg)
	{
		int optionsResource = -1;

		if (eventCode == 462)
		{
			optionsResource = 66;
			if (arg == 1)
				optionsResource = 54;
			else if (arg == 2)
				optionsResource = 33;
		}
		else if (eventCode == 463)
			optionsResource = 23;
		else if (eventCode == 424)
			optionsResource = 57;
		else if (eventCode == 426)
			optionsResource = 2;
		else if (eventCode == 446)
		{
			optionsResource = 96;
			if (arg == 0)
				optionsResource = 94;
		}
		else if (eventCode == 447)
		{
			if (arg == 0)
				optionsResource = 20;
		}
		else if (eventCode == 444)
			optionsResource = 4;
		else if (eventCode == 445)
			optionsResource = 4;
		else if (eventCode == 427)
			optionsResource = 88;
		else if (eventCode == 428)
			optionsResource = 74;
		else if (eventCode == 7)
			optionsResource = 39;
		else if (eventCode == 3001)
		{
			if (arg == 2)
				optionsResource = 47;
			else if (arg == 0)
				optionsResource = 56;
			else
				optionsResource = 86;
		}

		return optionsResource;
	}

	/**
	 * Only codes 2, 4, 6 and 2000 get a static receiver class name; every other code returns null.
	 */
	public static String getReceiverClassName(int code)
	{
		String receiverClassName = null;

		switch (code)
		{
		case 2:
		case 4:
		case 6:
			receiverClassName = ReceiverStaticPhoneState.class.getName();
			break;

		case 2000:
			receiverClassName = ReceiverStaticNotification.class.getName();			
			break;

		// Warns for codes that are neither in the listed set nor in category 30; getEventCategory
		// needs a known code here.
		default:
			if (
					code != 2005 &&
					code != 2010 &&
					code != 3000 &&
					code != 3060 &&
					code != 3050 &&
					code != 3001 &&
					code != 7 &&
					EventSpecs.getEventCategory(code) != 30)
				Logger.warn(LOGTAG, "eventCodeToReceiverClass: unhandled event code: " + code);
			break;
		}
		return receiverClassName;
	}

	/**
	 * Writes one event element per code in table order: attributes from appendEventHeaderXml, then
	 * "/>" when there are no arguments, or ">" followed by one arg element per argument and a
	 * closing tag. Labels come from getEventLabel, so loadEventNames must have run.
	 */
	public static void appendEventXml(Resources res, StringBuilder xmlBuilder)
	{
		for (Iterator i = eventCodes.iterator(); i.hasNext(); )
		{
			int eventCode = (Integer) i.next();
			int argCount = EventSpecs.getArgCount(eventCode);
			int catCode = EventSpecs.getEventCategory(eventCode);
			appendEventHeaderXml(xmlBuilder, "event", eventCode, EventSpecs.getEventLabel(eventCode), argCount, EventSpecs.getCategoryName(res, catCode));
			if (argCount > 0)
			{
				xmlBuilder.append(">");
				for (int argNo = 0; argNo < argCount; argNo++)
				{
					int dtCode = getArgTypeCode(eventCode, argNo);
					String datatype = ValueUtil.getTypeName(dtCode);
					String [] options = null;
					String contentType = null;
					// Kind 0 arguments become an option list when getOptionsResource has one and
					// valueOrVariable otherwise; other kinds use their type name as the content
					// type.
					if (dtCode == 0)
					{
						int so = getOptionsResource(eventCode, argNo);
						if (so != -1)
						{
							contentType = "option";	
							options = ResourceUtils.getStringArray(res, so);
						}
						else
							contentType = "valueOrVariable";
					}
					else
						contentType = datatype;

					String nln = EventSpecs.getArgNameLocal(res, eventCode, argNo);
					// An argument is optional only for kind 1 when it is not a file argument, so
					// every argument of 3000 and any argument with spec "f" stays required.
					boolean optional = EventSpecs.getArgTypeCode(eventCode, argNo) == 1 && !EventSpecs.isFileArgType(eventCode, argNo);
					EventSpecs.appendArgXml(xmlBuilder, argNo, nln, datatype, contentType, options, optional, EventSpecs.getPrivacyLevel(eventCode, argNo));
				}
				xmlBuilder.append("\n</event>\n");
			}
			else
				xmlBuilder.append("/>\n");
		}		
	}

	public static int getArgTypeCode(int eventCode, int i)
	{
		return getEventSpec(eventCode).getArgKind(i);
	}


	/**
	 * Writes a bare event tag per code, closed with "/>"; passing null as the category name drops
	 * the nameLocal attribute.
	 */
	public static void appendEventStubXml(StringBuilder xmlBuilder)
	{
		for (Iterator i = eventCodes.iterator(); i.hasNext(); )
		{
			int eventCode = (Integer) i.next();
			appendEventStartTag(xmlBuilder, "event", eventCode, null);
			xmlBuilder.append("/>\n");
		}
	}

	/**
	 * Emits one arg element with its attributes in a fixed order and the privacy lower-cased;
	 * given options become child option elements numbered from 0, and without them the element
	 * closes itself. For options {"A","B"} the children get num 0 and 1.
	 */
	public static void appendArgXml(StringBuilder xmlBuilder, int argNo, String argName, String datatype, String contentType, String [] options, boolean optional, Visibility prl)
	{
		xmlBuilder.
		append("\n\t<").append("arg ").
		append("num").append("=\"").append(argNo).append("\" ").
		append("nameLocal").append("=\"").append(argName).append("\" ").	
		append("dataType").append("=\"").append(datatype).append("\" ").	
		append("optional").append("=\"").append(optional).append("\" ").
		append("privacy").append("=\"").append(prl.toString().toLowerCase()).append("\"");
		if (contentType != null)
			xmlBuilder.append(" contentType").append("=\"").append(contentType).append("\"");
		if (options == null)
			xmlBuilder.append("/>");
		else
		{
			xmlBuilder.append(">\n");
			int optNo = 0;
			for (String opt : options)
				xmlBuilder.append("\t\t<").append("option").
				append(" num").append("=\"").append(optNo++).append("\" ").
				append("labelLocal").append("=\"").append(opt).append("\"").
				append("/>\n");
			xmlBuilder.append("\t</arg").append(">");
		}
	}

	/**
	 * Leaves the tag open so the caller can add attributes or close it.
	 */
	public static void appendEventStartTag(StringBuilder xmlBuilder, String tagName, int eventCode, String catNameLocal)
	{
		xmlBuilder.append("<").append(tagName).append(" ").append("code").append("=\"").
			append(eventCode).append("\"");

		if (catNameLocal != null)
			xmlBuilder.append(' ').append("nameLocal=\"").append(catNameLocal).append("\"");
	}

	/**
	 * Leaves the tag open too; appendEventXml then appends ">" or "/>" depending on argCount, and
	 * catNameLocal is skipped when null.
	 */
	public static void appendEventHeaderXml(StringBuilder xmlBuilder, String tagName, int eventCode, String eventLabel, int argCount, String catNameLocal)
	{
		xmlBuilder.append("<").append(tagName).append(" ").append("code").append("=\"").
			append(eventCode).append("\"").
			append(" ").
			append("nameLocal").append("=\"").
			append(eventLabel).append("\" ");

		if (catNameLocal != null)
			xmlBuilder.append("catNameLocal").append("=\"").
				append(catNameLocal).
				append("\" ");

		xmlBuilder.append("argCount").append("=\"").append(argCount).append("\"");
	}
}
