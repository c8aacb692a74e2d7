/*
 * Runs tasks of device actions through a started ExecuteService and checks what they changed on
 * Robolectric's shadows: toasts, notifications and their channels, the vibrator, started
 * activities, audio state, system settings, the UI mode and a scene. Each test builds tasks with
 * TaskRuns.task and TaskRuns.action and runs them through run(), which waits up to five seconds
 * and reports whether any action failed. Two nested content providers answer calendar and media
 * store queries when a test registers them under those authorities. setUp starts the service and
 * probes availability, and tearDown resets the runner, drops the Lock scene and stops the service.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.TaskRuns.action;
import static net.ixletro.android.tasker.TaskRuns.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The alert, app, audio and display actions (groups 10, 15, 20 and 40) run from tasks through
 * ExecuteService; their effects are read off the device's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest
{
	private Application context;
	private ServiceController<ExecuteService> service;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		service = TaskRuns.startService();
		// what this device offers, as the app finds it at start
		ActionSpecs.refreshAvailability(context, true);
	}

	@After
	public void tearDown()
	{
		// The runner is reset before the scene is dropped and the service is destroyed.
		ExecuteService.reset(context);
		// the dialog scenes the actions showed
		SceneManager.destroy(context, "Lock");
		service.destroy();
	}

	/**
	 * Runs task to its end; true when it ended without a failed action.
	 */
	private boolean run(Task task) throws InterruptedException
	{
		// TaskRuns.run waits up to 5000 ms, and succeeded turns its outcome into the boolean.
		return TaskRuns.succeeded(TaskRuns.run(context, task, 5000, null, true));
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private int systemSetting(String key) throws Exception
	{
		return Settings.System.getInt(context.getContentResolver(), key);
	}

	// ------------------------------------------------------------------ group 10: alert

	@Test
	public void alertActionsFlashNotifyAndVibrate() throws Exception
	{
		// Argument 3 of the notification is set to 3, which the posted notification carries as its
		// number.
		TaskAction mail = action(523, "Mail", "%COUNT new");
		mail.setArgInt(3, 3);
		TaskAction buzz = action(536, "Buzz", "", null, 0, "0,100,50");
		// The variable set first is expanded in later actions' text, so Hello %COUNT shows as
		// Hello 3 and %COUNT new as 3 new.
		assertTrue(run(task("Alert", action(547, "%COUNT", "3"), action(548, "Hello %COUNT", false), mail, buzz,
				action(779, "Buzz", true), action(61, 250))));

		assertEquals("Hello 3", ShadowToast.getTextOfLatestToast());
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		// Exactly one notification is left, Mail: the Buzz notification's pattern reached a
		// channel, but it was cancelled by title before the end.
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Mail", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("3 new", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, n.number);
		// from 8 on the vibrate form's pattern is its channel's
		boolean patterned = false;
		for (NotificationChannel channel : notifications().getNotificationChannels())
			patterned |= channel.shouldVibrate() && Arrays.equals(new long[] { 0, 100, 50 }, channel.getVibrationPattern());
		assertTrue(patterned);
		// The last action's 250 is read back as the vibrator's duration in milliseconds.
		assertEquals(250, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	/**
	 * The media store with one audio file, sound, as row 12.
	 */
	public static class AudioMedia extends Calendars
	{
		/**
		 * Static so the provider instance that Robolectric builds can read the path the test sets.
		 * Extending Calendars reuses its onCreate, which clears the shared static events list,
		 * along with its insert and stub methods.
		 */
		static File sound;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Every query returns the one row, id 12, whatever it asks, so any path lookup finds
			// sound.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA });
			c.addRow(new Object[] { 12L, sound.getPath() });
			return c;
		}
	}

	@Test
	public void soundNotificationPlaysItsFileByItsMediaStoreUri() throws Exception
	{
		AudioMedia.sound = new File(context.getFilesDir(), "chime.ogg");
		AudioMedia.sound.createNewFile();
		// Registered under the media store's authority so the action's lookup of the file reaches
		// AudioMedia.
		Robolectric.buildContentProvider(AudioMedia.class).create(MediaStore.AUTHORITY);
		assertTrue(run(task("Chime", action(538, "Chime", "", null, 0, AudioMedia.sound.getPath()))));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		// The channel's sound is the media store URI with row id 12 appended, not a file URI of
		// the path.
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 12),
				notifications().getNotificationChannel(n.getChannelId()).getSound());
	}

	@Test
	public void badVibratePatternAndUnknownNotificationFail() throws Exception
	{
		// only the first time of a pattern may be zero
		assertFalse(run(task("Bad pattern", action(62, "100,0"))));
		// The pattern 1,x has a non-number in it, and neither bad pattern left a notification
		// posted.
		assertFalse(run(task("Bad notify pattern", action(536, "Buzz", "", null, 0, "1,x"))));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		// a cancel of a title never posted fails only when told to warn
		assertTrue(run(task("Quiet cancel", action(779, "Nothing", false))));
		assertFalse(run(task("Warned cancel", action(779, "Nothing", true))));
	}

	// ------------------------------------------------------------------ group 15: app

	@Test
	public void appActionsStartOtherApps() throws Exception
	{
		// a clock app takes the alarm
		ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.SetAlarm");
		// Availability is probed again after the clock activity is added, so the alarm action sees
		// a handler.
		IntentFilter setAlarm = new IntentFilter(AlarmClock.ACTION_SET_ALARM);
		setAlarm.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(clock);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(clock, setAlarm);
		ActionSpecs.refreshAvailability(context, true);

		TaskAction load = new TaskAction(20);
		// The app argument takes package, class and label; the next argument is passed as the
		// started intent's data.
		load.setArgStrings(0, "com.example.mail", "com.example.mail.Inbox", "Mail");
		load.setArgString(1, "mailto:me@example.com");
		assertTrue(run(task("Apps", action(566, 7, 30, "Wake", false), load, action(119, 0, "", "51.5,-0.12", 15, "Office"),
				action(25, 0))));

		// the last started comes first
		Intent home = shadowOf(context).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		Intent map = shadowOf(context).getNextStartedActivity();
		// The label and coordinates go into the q parameter with the comma encoded as %2C, and 15
		// becomes z.
		assertEquals("geo:51.5,-0.12?z=15&q=51.5%2C-0.12(Office)", map.getDataString());
		Intent app = shadowOf(context).getNextStartedActivity();
		assertEquals("com.example.mail.Inbox", app.getComponent().getClassName());
		assertEquals("mailto:me@example.com", app.getDataString());
		Intent alarm = shadowOf(context).getNextStartedActivity();
		assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
		assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
		assertEquals("Wake", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
	}

	/**
	 * The calendar provider with one calendar, "Work"; keeps the events inserted.
	 */
	public static class Calendars extends ContentProvider
	{
		/**
		 * Static and shared with AudioMedia through inheritance; onCreate clears it whenever
		 * either provider is created.
		 */
		static final List<ContentValues> events = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate()
		{
			events.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] { CalendarContract.Calendars._ID });
			// Only a selection argument of Work finds a calendar, id 7; any other name gives an
			// empty cursor.
			if ("Work".equals(args[0]))
				c.addRow(new Object[] { 7L });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			events.add(values);
			// Returns the uri with the running count appended, 1 for the first event.
			return ContentUris.withAppendedId(uri, events.size());
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void calendarInsertAddsTheEventToTheNamedCalendar() throws Exception
	{
		Robolectric.buildContentProvider(Calendars.class).create(CalendarContract.AUTHORITY);
		long before = System.currentTimeMillis();
		// 60/30 places the event 60 minutes ahead: the start falls between the time before the run
		// plus 3600000 ms and now plus 3600000 ms, and the end is 1800000 ms, 30 minutes, after
		// the start.
		assertTrue(run(task("Meeting", action(567, "60/30", "Work", "Review", "Slides", "Room 2", false, false))));
		// Home matches no calendar and soon is no time, so both runs fail without inserting,
		// leaving one event.
		assertFalse(run(task("No calendar", action(567, "", "Home", "Review", "", "", false, false))));
		assertFalse(run(task("Bad time", action(567, "soon", "Work", "Review", "", "", false, false))));

		assertEquals(1, Calendars.events.size());
		ContentValues event = Calendars.events.get(0);
		assertEquals(7L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
		assertEquals("Review", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("Room 2", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
		long start = event.getAsLong(CalendarContract.Events.DTSTART);
		assertTrue(start >= before + 3600000L && start <= System.currentTimeMillis() + 3600000L);
		assertEquals(start + 1800000L, (long) event.getAsLong(CalendarContract.Events.DTEND));
	}

	@Test
	public void missingAppAndBadPlaceFail() throws Exception
	{
		TaskAction load = new TaskAction(20);
		load.setArgStrings(0, "com.example.absent", "", "Absent");
		assertFalse(run(task("Absent app", load)));
		// north is not a latitude,longitude pair like the 51.5,-0.12 accepted earlier.
		assertFalse(run(task("Bad place", action(119, 0, "", "north", 15, ""))));
		// street view needs a lat,long
		assertFalse(run(task("No street", action(119, 1, "Main Street", "", 15, ""))));
		// Hour 25 is out of range; in the previous test, 7 in this argument was sent as
		// EXTRA_HOUR.
		assertFalse(run(task("Bad alarm", action(566, 25, 0, "", false))));
		// None of the failed actions started an activity.
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ group 20: audio

	@Test
	public void audioActionsSetVolumesModesAndSettings() throws Exception
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(run(task("Audio", action(307, 5, false, false), action(303, 255, false, false), action(310, 1),
				action(254, true), action(177, true), action(136, false))));

		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// above the stream's maximum: the maximum
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		assertTrue(am.isSpeakerphoneOn());
		// Settings read back as 1 for haptic feedback on and 0 for sound effects off.
		assertEquals(1, systemSetting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
		assertEquals(0, systemSetting(Settings.System.SOUND_EFFECTS_ENABLED));
	}

	@Test
	public void unknownRingtoneAndDeniedSettingFail() throws Exception
	{
		// No ringtone of that name exists, so the action fails.
		assertFalse(run(task("Ringtone", action(457, 2, "No Such Tune"))));
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// Denying the write-settings app op makes the settings action fail, and the setting keeps
		// its default of 0.
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
				AppOpsManager.MODE_ERRORED);
		assertFalse(run(task("Denied", action(177, true))));
		assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0));
	}

	// ------------------------------------------------------------------ group 40: display

	@Test
	public void displayActionsChangeSystemSettingsAndModes() throws Exception
	{
		assertTrue(run(task("Display", action(810, 100, false, false, true), action(808, false), action(812, 30, 2, 0),
				action(822, true), action(989, 1), action(988, true, false), action(15, "Locked", "1234"))));

		assertEquals(100, systemSetting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, systemSetting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		// 150000 ms is two and a half minutes.
		assertEquals(150000, systemSetting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, systemSetting(Settings.System.ACCELEROMETER_ROTATION));
		UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		assertEquals(UiModeManager.MODE_NIGHT_YES, ui.getNightMode());
		assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
		// The lock starts the scene launcher for the Lock scene, and the code 1234 is stored as
		// that scene's lock-code variable.
		Intent lock = shadowOf(context).getNextStartedActivity();
		assertEquals("Lock", lock.getStringExtra(SceneLauncher.EXTRA_SCENE_NAME));
		assertEquals("1234", SceneManager.getScene("Lock").getVariable(DisplayConfig.VAR_LOCK_CODE));
	}

	@Test
	public void zeroTimeoutLockWithoutCodeAndWithoutAdminFail() throws Exception
	{
		// A timeout of all zeros is refused.
		assertFalse(run(task("No time", action(812, 0, 0, 0))));
		// The system lock runs without device admin here and fails.
		assertFalse(run(task("System lock", new TaskAction(16))));
		// a lock that no code opens
		assertFalse(run(task("Lock", action(15, "Locked", ""))));
		// 300 is beyond what the brightness action takes, where 100 was set in the previous test.
		assertFalse(run(task("Too bright", action(810, 300, false, false, true))));
		// stay on is a global setting from SDK 17 that apps cannot change
		assertFalse(run(task("Stay on", action(820, 3))));
	}
}
