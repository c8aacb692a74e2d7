/*
 * Each test builds profiles in a TaskerData and saves it, which queues a start of MonitorService.
 * It then builds the service from that start intent and feeds it broadcasts, alarms, sensor
 * events, location fixes, content changes or variable stores, idling the main looper so the
 * monitor reacts. Results are read from the runner's copy of the data through getExeData, and from
 * the comma-joined names ExecuteService holds, which ran() reads and clears. Clock-dependent tests
 * move the default time zone rather than the system clock, and tearDown puts the zone back and
 * resets the runner so nothing carries into the next test.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The monitor makes enabled profiles active when all their contexts match and hands their enter
 * and exit tasks to the runner: state contexts follow their broadcasts, time contexts their
 * alarm, event contexts fire once per event; the limit, the cooldown and an inverted state hold.
 * The host's clock is set through the default time zone, which is what the app's clock reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest
{
	private final Context c = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test object is built, before any setClock or advanceTo, so tearDown can
	 * restore the real zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private TaskerData data;
	/**
	 * Stays null unless start() or the boot test builds the service, which is why tearDown checks
	 * it.
	 */
	private ServiceController<MonitorService> monitor;
	/**
	 * Static, so it is not reset between tests: ids keep rising from 100 across the whole run and
	 * no two profiles share one.
	 */
	private static int nextId = 100;

	@Before
	public void setUp()
	{
		// Clears names a previous test left with the runner, so the first ran() sees only this
		// test's tasks.
		ExecuteService.reset(c);
		data = new TaskerData(c);
		data.addProject(new Project("Home"));
		// as on a device, where the runtime's handler is always there for CrashHandler to wrap
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	@After
	public void tearDown()
	{
		// Destroying the service runs its onDestroy before the next test builds a new one.
		if (monitor != null)
			monitor.destroy();
		TimeZone.setDefault(zone);
		ExecuteService.reset(c);
	}

	private int task(String name)
	{
		// Builds a one-action task whose action 547 takes "%Ran" and the name as its string args;
		// the name given to setTaskName is what ran() later reports.
		Task t = TaskerData.newTask();
		TaskAction set = new TaskAction(547);
		set.setArgString(0, "%Ran");
		set.setArgString(1, name);
		t.addAction(set);
		// every run handed over is queued, also while an earlier one waits
		t.setCollisionMode(2);
		data.mergeTask(t);
		data.setTaskName(t, name, 0);
		return t.getId();
	}

	private TaskerProfile profile(String enter, String exit, TaskerContext... contexts)
	{
		// Every context goes in through putTask; the enter task fills slot 0, the exit task fills
		// slot 1 only when one is named, and the active flag enables the profile before it is
		// added.
		TaskerProfile p = new TaskerProfile(c, nextId++);
		for (TaskerContext tc : contexts)
			p.putTask(tc);
		p.setTaskId(0, task(enter));
		if (exit != null)
			p.setTaskId(1, task(exit));
		p.setActiveFlag(true);
		data.addProfile(p);
		return p;
	}

	private static TaskState battery(int from, int to)
	{
		// Int args 0 and 1 are the range; in these tests battery(10, 50) matches at levels 25 and
		// 30 and not at 60 or 80.
		TaskState s = new TaskState(140);
		s.setIntArg(0, from);
		s.setIntArg(1, to);
		return s;
	}

	private static EventContext event(int code)
	{
		// Only "code" is put, so any other argument the event has keeps whatever the reader gives
		// when it is not set.
		ActionDataReader state = new ActionDataReader(EventContext.elementName(), EventContext.elementVersion());
		state.putInt("code", code);
		return new EventContext(state);
	}

	/** saves the data, which starts the monitor on the runner's copy of it */
	private void start()
	{
		// Saving is what queues the start; the queued intent is asserted to target MonitorService
		// and then handed to the built service as start id 1, and the idle lets work it posted run
		// before the test goes on.
		data.markDirty();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
		monitor = Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
		idle();
	}

	private static void idle()
	{
		// Runs what is due on the main looper now, without moving the looper's clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void battery(int level)
	{
		// Scale 100 makes the level a percentage, so battery(30) reads as 30 of 100.
		c.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
	}

	private boolean active(TaskerProfile p)
	{
		// Reads the runner's copy rather than p itself, since the monitor works on that copy.
		return TaskerData.getExeData(c).getProfile(p.getId()).isActive();
	}

	/**
	 * The named tasks handed to the runner since the last call, in order; the runner then drops
	 * them, as if they had run.
	 */
	private String ran()
	{
		// Null when nothing was handed over, else names joined with commas in order, as
		// "Cooled,Limited"; the reset makes each call report only what came after the previous
		// one.
		String names = ExecuteService.getRunningTasks();
		ExecuteService.reset(c);
		return names;
	}

	/** sets the local time of day to hour:minute:00 */
	private static void setClock(int hour, int minute)
	{
		long day = 24 * 3600 * 1000L;
		// Desired local ms-of-day minus the current UTC ms-of-day. Example: at 14:00 UTC,
		// setClock(9, 0) gives -5 h; at 01:00 UTC, setClock(23, 59) gives +22 h 59 min, which the
		// wrap below turns into -1 h 1 min.
		long offset = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % day;
		// Keeps the offset in the range above -12 h and up to +12 h, so it always fits a
		// SimpleTimeZone's int offset.
		if (offset > day / 2)
			offset -= day;
		if (offset <= -day / 2)
			offset += day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Host"));
	}

	/** moves the local clock on to time (ms), as a clock reaching it */
	private static void advanceTo(long time)
	{
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		// Adds the gap from now to time onto the present offset, so the local clock reads what it
		// read of time before. Example: local 09:00 and an alarm at local 10:00 add one hour;
		// System.currentTimeMillis itself never moves.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset + time - System.currentTimeMillis()), "Host"));
	}

	/** the monitor's alarm goes off when the clock reaches it */
	private static void fireTimeAlarm(ShadowAlarmManager alarms)
	{
		// Takes the earliest scheduled alarm, moves the local clock to its trigger and only then
		// fires it, so the monitor sees the time the alarm was set for.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		advanceTo(alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		idle();
	}

	private static ShadowAlarmManager alarms(Context c)
	{
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	private static long todayAt(int hour, int minute)
	{
		// Uses the default zone, so after setClock this is the shifted local day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void batteryProfileFollowsTheBroadcast()
	{
		TaskerProfile p = profile("Low", "Charged", battery(10, 50));
		start();
		battery(80);
		assertFalse(active(p));
		// Level 80 lies outside 10..50, so nothing activates and no task is handed over.
		assertNull(ran());

		battery(30);
		assertTrue(active(p));
		assertEquals("Low", ran());
		// Still in range and already active, so the enter task is not handed over a second time.
		battery(25);
		assertNull(ran());

		battery(60);
		assertFalse(active(p));
		assertEquals("Charged", ran());
	}

	@Test
	public void activeProfileIsGreenInTheMainScreensData()
	{
		// Profiles are made in the edit copy here, so p is the object the main screen shows and
		// its allTasksEnabled must follow the monitor's activation.
		data = TaskerData.getEditData(c);
		TaskerProfile p = profile("Low", null, battery(10, 50));
		start();
		battery(80);
		assertFalse(p.allTasksEnabled());
		battery(30);
		assertTrue(p.allTasksEnabled());
		battery(60);
		assertFalse(p.allTasksEnabled());
	}

	@Test
	public void timeProfileIsActiveFromItsStartToItsEnd()
	{
		// At 09:00 the range 10:00..11:00 lies ahead, so the profile starts inactive and the first
		// alarm is the start.
		setClock(9, 0);
		TimeRange time = new TimeRange();
		time.setFrom(10, 0);
		time.setTo(11, 0);
		TaskerProfile p = profile("Meeting", "Free", time);
		start();
		assertFalse(active(p));

		ShadowAlarmManager alarms = alarms(c);
		assertEquals(todayAt(10, 0), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		fireTimeAlarm(alarms);
		assertTrue(active(p));
		assertEquals("Meeting", ran());
		// Once entered, the next alarm asserted is 11:01, a minute past the range's end.
		assertEquals(todayAt(11, 1), alarms.peekNextScheduledAlarm().getTriggerAtMs());

		fireTimeAlarm(alarms);
		assertFalse(active(p));
		assertEquals("Free", ran());
	}

	@Test
	public void dayProfileBecomesActiveAtMidnight()
	{
		// One minute before midnight, with only tomorrow's weekday chosen, so the profile cannot
		// match until the day changes.
		setClock(23, 59);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		DayState day = new DayState();
		day.setDays(null, new HashSet(Arrays.asList(tomorrow.get(Calendar.DAY_OF_WEEK))), null);
		TaskerProfile p = profile("NewDay", null, day);
		start();
		assertFalse(active(p));
		// The next midnight is today's 00:00 plus 24 hours.
		assertEquals(todayAt(0, 0) + 24 * 3600 * 1000L, alarms(c).peekNextScheduledAlarm().getTriggerAtMs());

		fireTimeAlarm(alarms(c));
		assertTrue(active(p));
		assertEquals("NewDay", ran());
	}

	@Test
	public void appProfileFollowsTheForegroundApp()
	{
		ActionDataReader state = new ActionDataReader(AppContext.elementName(), AppContext.elementVersion());
		state.putString(ActionDataReader.argKey("pkg", 0), "com.example.mail");
		TaskerProfile p = profile("Mail", "NoMail", new AppContext(state));
		start();
		showApp("com.example.mail");
		assertTrue(active(p));
		assertEquals("Mail", ran());
		showApp("com.example.maps");
		assertFalse(active(p));
		assertEquals("NoMail", ran());
	}

	/** the app comes to the front; the monitor's app check (timer 0) sees it */
	private void showApp(String pkg)
	{
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(info));
		// Moving the looper's clock three seconds lets the monitor's pending app check run and
		// read the new top activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void locationProfileFollowsTheFix()
	{
		ActionDataReader state = new ActionDataReader(GeoUtils.elementName(), GeoUtils.elementVersion());
		// The first fix lies about 56 m north and 7 m west of this centre and the second about 1.1
		// km north; the test expects the first inside radius 200 and the second outside.
		state.putString("lat", "51.5");
		state.putString("long", "-0.12");
		state.putInt("rad", 200);
		TaskerProfile p = profile("Office", "Left", new GeoUtils(state));
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the monitor starts.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		start();
		fix(lm, 51.5005, -0.1201);
		assertTrue(active(p));
		assertEquals("Office", ran());
		fix(lm, 51.51, -0.12);
		assertFalse(active(p));
		assertEquals("Left", ran());
	}

	private static void fix(LocationManager lm, double lat, double lng)
	{
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The clocks move 31 seconds before each fix, and the fix's wall and elapsed-realtime
		// stamps are taken after that move, so the fix is current at the moment it is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	@Test
	public void shakeEventFiresPastItsCount()
	{
		ShadowSensorManager sensors = shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A maximum range of 20 puts the swings of 15 within the sensor's range.
		shadowOf(accel).setMaximumRange(20f);
		sensors.addSensor(accel);
		ActionDataReader state = new ActionDataReader(EventContext.elementName(), EventContext.elementVersion());
		state.putInt("code", 3001);
		EventContext shake = new EventContext(state);
		shake.getIntArg(0).setValue(1);
		shake.getIntArg(1).setValue(0);
		shake.getIntArg(2).setValue(2);
		profile("Shaken", null, shake);
		start();
		// The y value flips sign on each reading while z stays at 9.8; the timestamps are 100 ms
		// apart, since they are in nanoseconds.
		float[] swings = { 15f, -15f, 15f };
		for (int i = 0; i < swings.length; i++)
		{
			// Checked before each reading, so the first two swings hand over nothing and only the
			// third runs the task.
			assertNull(ran());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setValues(new float[] { 0f, swings[i], 9.8f }).setTimestamp(2000000000L + i * 100000000L).build());
			idle();
		}
		assertEquals("Shaken", ran());
	}

	@Test
	public void eventProfileRunsOncePerEvent()
	{
		TaskerProfile p = profile("Lights", null, event(208));
		start();
		assertNull(ran());
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals("Lights", ran());
		// An event profile hands its task over without being left active.
		assertFalse(active(p));
		// Another broadcast must not fire the event again; only a new screen-on does.
		battery(40);
		assertNull(ran());
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals("Lights", ran());
	}

	@Test
	public void bootStartsTheMonitorWhichRunsTheBootEvent()
	{
		profile("Booted", null, event(411));
		data.markDirty();
		// Drops the start that saving queued, so the next started service must be the one the boot
		// receiver asked for.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		new ReceiverStaticInternal().onReceive(c, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Intent.ACTION_BOOT_COMPLETED, started.getAction());
		monitor = Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
		idle();
		assertEquals("Booted", ran());
	}

	@Test
	public void disabledProfileNeverActivates()
	{
		// Both ranges are 0..100 so level 50 matches both; only the enable flag tells them apart.
		TaskerProfile off = profile("Off", null, battery(0, 100));
		off.setActiveFlag(false);
		TaskerProfile on = profile("On", null, battery(0, 100));
		start();
		battery(50);
		assertFalse(active(off));
		assertTrue(active(on));
		assertEquals("On", ran());
	}

	@Test
	public void disablingAnActiveProfileRunsItsExitTask()
	{
		TaskerProfile p = profile("Low", "Charged", battery(10, 50));
		start();
		battery(30);
		assertEquals("Low", ran());
		// The change is made on the saved data; the start queued by saving is delivered to the
		// running service as start id 2, and the exit task follows.
		data.getProfile(p.getId()).setActiveFlag(false);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		data.markDirty();
		assertEquals(MonitorService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		monitor.startCommand(0, 2);
		idle();
		assertEquals("Charged", ran());
	}

	@Test
	public void everyContextMustMatchAndVariableStatesFollowTheVariable()
	{
		// A second context on variable %Mode with args 1 and "home"; with the battery already in
		// range, the profile still waits for this one.
		TaskState mode = new TaskState(165);
		mode.setArgString(0, "%Mode");
		mode.setIntArg(1, 1);
		mode.setArgString(2, "home");
		TaskerProfile p = profile("AtHome", "Away", battery(10, 50), mode);
		start();
		battery(30);
		assertFalse(active(p));

		VariableUtil.store(c, "%Mode", "home");
		idle();
		assertTrue(active(p));
		assertEquals("AtHome", ran());

		VariableUtil.store(c, "%Mode", "work");
		idle();
		assertFalse(active(p));
		assertEquals("Away", ran());
	}

	@Test
	public void poppingAnArrayItemSetsTheSlotAnItemMovesIntoAndClearsAnEmptiedOne()
	{
		EventContext set = event(3050);
		set.setArgString(0, "%Arr1");
		EventContext cleared = event(3060);
		cleared.setArgString(0, "%Arr1");
		profile("Set", null, set);
		profile("Cleared", null, cleared);
		start();
		VariableUtil.store(c, "%Arr1", "a");
		VariableUtil.store(c, "%Arr2", "b");
		idle();
		// Discards whatever storing the two items handed over, so the next checks see only the
		// pops.
		ran();
		// Popping item 1 moves "b" into %Arr1, which fires the set event; the second pop leaves
		// %Arr1 empty, which fires the cleared event.
		VariableUtil.popArrayItem(c, "%Arr", 1, "", null);
		idle();
		assertEquals("Set", ran());
		VariableUtil.popArrayItem(c, "%Arr", 1, "", null);
		idle();
		assertEquals("Cleared", ran());
	}

	@Test
	public void cooldownAndLimitHoldBackActivation()
	{
		TaskerProfile cooled = profile("Cooled", null, event(208));
		// Neither the looper nor the clock is moved within this test, so the second screen event
		// still falls inside the 60 cooldown.
		cooled.setCooldown(60);
		TaskerProfile limited = profile("Limited", null, event(210));
		limited.setLimited(true);
		limited.setRepeatCount(1);
		start();
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Handed over in the order the two broadcasts were sent.
		assertEquals("Cooled,Limited", ran());
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		c.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(ran());
		// After its one allowed run the limited profile is left not runnable.
		assertFalse(TaskerData.getExeData(c).getProfile(limited.getId()).isRunnable());
	}

	@Test
	public void invertedStateMatchesOutsideItsRange()
	{
		TaskState notLow = battery(10, 50);
		// Pinned, the same 10..50 range matches at 80 and not at 20.
		notLow.setPinned(true);
		TaskerProfile p = profile("Fine", null, notLow);
		start();
		battery(80);
		assertTrue(active(p));
		battery(20);
		assertFalse(active(p));
	}

	@Test
	public void bluetoothConnectedStateFollowsTheDevicesNameAndAddress()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice phones = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(phones).setName("Phones");
		BluetoothDevice kit = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(kit).setName("Car Kit");
		// The audio profile proxy reports the car kit connected before the monitor starts, so the
		// profile activates with no connect broadcast.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, connectedTo(kit));
		TaskState car = new TaskState(3);
		// Name and address patterns must both match: the phones device matches "00:11:*" but not
		// "Car*", so it leaves the profile inactive.
		car.setArgString(0, "Car*");
		car.setArgString(1, "00:11:*");
		TaskerProfile p = profile("Drive", "Park", car);
		start();
		assertTrue(active(p));
		assertEquals("Drive", ran());

		connect(kit, BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertFalse(active(p));
		assertEquals("Park", ran());
		connect(phones, BluetoothDevice.ACTION_ACL_CONNECTED);
		assertFalse(active(p));
		connect(kit, BluetoothDevice.ACTION_ACL_CONNECTED);
		assertTrue(active(p));
	}

	/** an audio profile with one device connected already */
	private static BluetoothProfile connectedTo(BluetoothDevice device)
	{
		// equals answers by identity; every other call returns a one-item list holding the device,
		// which is what a connected-devices query reads.
		return (BluetoothProfile) Proxy.newProxyInstance(BluetoothProfile.class.getClassLoader(),
				new Class[] { BluetoothProfile.class },
				(proxy, method, args) -> method.getName().equals("equals") ? (Object) (proxy == args[0]) : Arrays.asList(device));
	}

	private void connect(BluetoothDevice device, String action)
	{
		c.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	@Test
	public void missedCallStateFollowsTheUnseenMissedCallsOfTheNumber()
	{
		// Registers the fake table under the call log's authority; rows is static, so each test
		// clears it before filling it.
		Robolectric.buildContentProvider(TableProvider.class).create(CallLog.AUTHORITY);
		List<Object[]> calls = TableProvider.rows;
		calls.clear();
		// Layout { number, type, new }: an incoming call from the watched number, which must not
		// count as missed.
		calls.add(new Object[] { "5550199", CallLog.Calls.INCOMING_TYPE, 1 });
		TaskState missed = new TaskState(107);
		missed.setArgString(0, "5550199");
		TaskerProfile p = profile("Missed", "Seen", missed);
		start();
		assertFalse(active(p));

		calls.add(new Object[] { "5550100", CallLog.Calls.MISSED_TYPE, 1 });
		callLogChanged();
		assertFalse(active(p));
		calls.add(new Object[] { "5550199", CallLog.Calls.MISSED_TYPE, 1 });
		callLogChanged();
		assertTrue(active(p));
		assertEquals("Missed", ran());
		// The same missed call with new set to 0 counts as seen, which ends the state and runs the
		// exit task.
		calls.set(2, new Object[] { "5550199", CallLog.Calls.MISSED_TYPE, 0 });
		callLogChanged();
		assertFalse(active(p));
		assertEquals("Seen", ran());
	}

	private void callLogChanged()
	{
		c.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		idle();
	}

	@Test
	public void unreadMessageStateFollowsTheUnreadSmsOfTheSenderAndText()
	{
		Robolectric.buildContentProvider(TableProvider.class).create("sms");
		List<Object[]> inbox = TableProvider.rows;
		inbox.clear();
		TaskState unread = new TaskState(147);
		// Arg 1 is the sender and arg 2 a text pattern; arg 0 keeps its default.
		unread.setArgString(1, "5550199");
		unread.setArgString(2, "*lunch*");
		TaskerProfile p = profile("Unread", "AllRead", unread);
		start();

		inbox.add(new Object[] { "5550100", "lunch at one?", 0 });
		smsChanged();
		assertFalse(active(p));
		inbox.add(new Object[] { "5550199", "lunch at one?", 0 });
		smsChanged();
		assertTrue(active(p));
		assertEquals("Unread", ran());
		// The matching message now has read 1, so no unread message matches and the exit task
		// runs.
		inbox.set(1, new Object[] { "5550199", "lunch at one?", 1 });
		smsChanged();
		assertFalse(active(p));
		assertEquals("AllRead", ran());
	}

	/** the SMS provider tells of a change, as when a message comes or is read */
	private void smsChanged()
	{
		c.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
	}

	/**
	 * a table whose rows hold the projection's columns and then the values that the selection's
	 * args must equal: the call log's { number, type, new }, the SMS inbox's { address, body, read }
	 */
	public static class TableProvider extends ContentProvider
	{
		/**
		 * Shared by the provider and the tests, and kept across tests because it is static.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			// The selection text is ignored; a row is kept only when each of the args equals the
			// string form of the row value after the projection's columns. Example: with a
			// one-column projection and args {"x", "1"}, the row {"n", "x", 1} matches, since
			// String.valueOf(1) is "1", and the cursor gets {"n"}.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows)
			{
				boolean match = true;
				for (int i = 0; i < args.length; i++)
					match &= String.valueOf(row[projection.length + i]).equals(args[i]);
				if (match)
					cursor.addRow(Arrays.copyOf(row, projection.length));
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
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
}
