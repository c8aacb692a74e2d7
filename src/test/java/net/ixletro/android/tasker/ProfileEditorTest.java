/*
 * Launches the main Tasker activity on fresh data with two named tasks, then makes and edits
 * profiles through its buttons, menus and dialogs. Helpers find the newest dialog through
 * ShadowDialog, pick list entries by their text, and play out each start-for-result round trip:
 * startedEditor builds the editor the main screen asked for from the recorded intent, and deliver
 * hands its result code and intent back. Results are checked on the first profile's row and in
 * tasker.data. The restart test clears both static data copies and launches again, so what it
 * finds was rebuilt rather than kept in memory.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Profiles made and edited from the Profile tab as a new user does it: the first context, the
 * enter task, more contexts (day, state, event), the exit task, editing and removing a context,
 * disabling, and all of it again after a restart; and the checks the editors make.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest
{
	/**
	 * State code for the battery range, whose two int args are its ends.
	 */
	private static final int BATTERY = 140;
	/**
	 * Event code whose first string arg is a file path.
	 */
	private static final int FILE_OPENED = 220;

	private Tasker tasker;

	@Before
	public void setUp() throws Exception
	{
		// Clears both static copies by reflection so each test loads its data anew instead of
		// reusing the previous test's objects.
		for (String name : new String[] { "editData", "exeData" })
		{
			Field f = TaskerData.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		LockDialog.relock();
		// Set only when none exists, so a handler already in place is kept.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		launch();
		for (String name : new String[] { "Morning", "Evening" })
		{
			Task task = TaskerData.newTask();
			tasker.data.addTask(task);
			tasker.data.setTaskName(task, name, 0);
		}
		// Saves the data so the new tasks appear in the task picker.
		tasker.data.markDirty();
	}

	private void launch()
	{
		ActivityController<Tasker> controller = Robolectric.buildActivity(Tasker.class).setup();
		tasker = controller.get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog latest()
	{
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> texts(ListView lv)
	{
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	/** Picks the entry with this text in the latest list dialog. */
	private static void choose(String entry)
	{
		// The latest dialog must be a list dialog; the entry is found by its text, a miss fails
		// with the texts on offer, and the click passes a real row view.
		Dialog d = latest();
		assertTrue(d instanceof RadioDialog);
		ListView lv = (ListView) d.findViewById(R.id.dialog_content);
		int pos = texts(lv).indexOf(entry);
		assertTrue(entry + " in " + texts(lv), pos >= 0);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	private String kind(int type)
	{
		// In these tests 0 is app, 1 time, 2 day, 3 location, 4 and 5 state slots and 7 event, as
		// the casts of getTaskOfType show.
		return TaskerContext.nameForType(tasker.getResources(), type);
	}

	private TaskerProfile profile()
	{
		// Each test makes one profile, so row 0 is always it.
		return (TaskerProfile) tasker.profileAdapter.getItem(0);
	}

	/** The texts of the first profile row: name, contexts and tasks. */
	private List<String> rowTexts()
	{
		// A fresh row view, so its texts follow the profile as it is now.
		View row = tasker.profileAdapter.getView(0, null, tasker.listView);
		List<String> out = new ArrayList<String>();
		collect(row, out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		// A hidden view is skipped with all its children, and empty texts are left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Sets a row of the latest time dialog to h:m, or unchecks it when h is -1. */
	private static void setTime(int box, int hourId, int minuteId, int h, int m)
	{
		// An unchecked row keeps its old picker values, since the pickers are set only when h is
		// not -1.
		Dialog d = latest();
		assertTrue(d instanceof TimeSelectDialog);
		((CheckBox) d.findViewById(box)).setChecked(h != -1);
		if (h != -1)
		{
			((NumberPicker) d.findViewById(hourId)).setCurrent(h);
			((NumberPicker) d.findViewById(minuteId)).setCurrent(m);
		}
	}

	private static void done()
	{
		latest().findViewById(R.id.button_done).performClick();
		idle();
	}

	/** Answers the activity the main screen started for a result by running it. */
	private <T extends Activity> T startedEditor(Class<T> type)
	{
		// Takes the next activity started for a result, checks its class, builds it through
		// create, start and resume, and keeps the request code.
		ShadowActivity.IntentForResult started = shadowOf(tasker).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		T editor = Robolectric.buildActivity(type, started.intent).setup().get();
		lastRequest = started.requestCode;
		return editor;
	}

	private int lastRequest;

	/** Hands the finished editor's result back to the main screen. */
	private void deliver(Activity editor)
	{
		// The editor must have finished; Robolectric matches the given intent with the one the
		// main screen started to find the request the result answers.
		assertTrue(editor.isFinishing());
		ShadowActivity se = shadowOf(editor);
		shadowOf(tasker).receiveResult(new Intent(tasker, editor.getClass()), se.getResultCode(), se.getResultIntent());
		idle();
	}

	private void pickTask(String name)
	{
		TaskSelect select = startedEditor(TaskSelect.class);
		choose(name);
		deliver(select);
	}

	/** Fills the state or event editor's text rows in order. */
	private static void type(StateEdit editor, String... values)
	{
		// Only EditText rows are filled, in layout order; values must hold at least as many
		// entries as there are text rows.
		ViewGroup rows = (ViewGroup) editor.findViewById(R.id.arg_rows);
		int v = 0;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof EditText)
				((EditText) rows.getChildAt(i)).setText(values[v++]);
	}

	/** Fills the state or event editor's text rows in order and presses Done. */
	private static StateEdit fill(StateEdit editor, String... values)
	{
		type(editor, values);
		editor.findViewById(R.id.button_done).performClick();
		idle();
		return editor;
	}

	/** New profile: time 08:00-17:30, enter task Morning. */
	private void newTimeProfile()
	{
		// New opens the list of context kinds; after the time dialog's Done the main screen starts
		// the task picker for the enter task.
		tasker.findViewById(R.id.button_new).performClick();
		idle();
		choose(kind(1));
		setTime(R.id.checkbox_from, R.id.hour_from, R.id.minute_from, 8, 0);
		setTime(R.id.checkbox_to, R.id.hour_to, R.id.minute_to, 17, 30);
		done();
		pickTask("Morning");
	}

	private void menu(int entry)
	{
		// Opens the first profile's menu and picks the entry with this string.
		tasker.onProfileSelected(0, true);
		idle();
		choose(tasker.getString(entry));
	}

	private void addDayMonToFri()
	{
		menu(R.string.menu_add_context);
		choose(kind(2));
		GridView weekdays = (GridView) latest().findViewById(R.id.weekday_grid);
		// Positions 1 to 5 come out as Monday to Friday, as the day test asserts.
		for (int pos = 1; pos <= 5; pos++)
			weekdays.performItemClick(null, pos, pos);
		done();
	}

	private void addBatteryState(String from, String to)
	{
		addState(BATTERY, from, to);
	}

	/** Adds a state context through the menu and picks code in the state picker. */
	private void pickState(int code)
	{
		menu(R.string.menu_add_context);
		choose(kind(4));
		ActionPickerDialog2 picker = (ActionPickerDialog2) latest();
		// Setting the id and dismissing stands for a pick; the main screen then starts the state
		// editor.
		picker.setSelectedId(code);
		picker.dismiss();
		idle();
	}

	private void addState(int code, String... values)
	{
		pickState(code);
		deliver(fill(startedEditor(StateEdit.class), values));
	}

	private void addFileEvent(String path)
	{
		menu(R.string.menu_add_context);
		choose(kind(7));
		ActionSelectDialog picker = (ActionSelectDialog) latest();
		picker.setSelectedId(FILE_OPENED);
		picker.dismiss();
		idle();
		// EventEdit is passed to fill as a StateEdit, so the event editor is filled like a state
		// editor.
		deliver(fill(startedEditor(EventEdit.class), path));
	}

	@Test
	public void newProfileTakesItsTimeContextAndEnterTask()
	{
		newTimeProfile();
		TaskerProfile p = profile();
		TimeRange time = (TimeRange) p.getTaskOfType(1);
		assertEquals(8, time.getFromHour());
		assertEquals(30, time.getToMinute());
		// The profile in the adapter is the same object as the data's, and its enter task sits in
		// slot 0.
		assertEquals(p, tasker.data.getProfile(p.getId()));
		assertEquals(tasker.data.findByName("Morning").getId(), p.getTaskIdAt(0));
		assertTrue(tasker.data.getProject(0).getProfileIds().contains(p.getId()));
	}

	@Test
	public void newProfileRunsItsTaskWhenItsTimeComesWithoutEnable()
	{
		TimeZone zone = TimeZone.getDefault();
		ExecuteService.reset(tasker);
		try
		{
			// At 09:00:30 the new 08:00..17:30 profile matches already, so the monitor started by
			// saving runs Morning without the profile being enabled by hand.
			localTimeNow(9);
			newTimeProfile();
			Intent started = shadowOf(tasker.getApplication()).getNextStartedService();
			assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
			ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
			idle();
			assertEquals("Morning", ExecuteService.getRunningTasks());
			monitor.destroy();
		}
		finally
		{
			TimeZone.setDefault(zone);
			ExecuteService.reset(tasker);
		}
	}

	@Test
	public void dayContextKeepsTheWeekdaysPicked()
	{
		newTimeProfile();
		addDayMonToFri();
		// Only weekdays were picked, so the month set stays empty.
		DayState day = (DayState) profile().getTaskOfType(2);
		assertEquals(new HashSet<Integer>(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY)), day.getWeekdays());
		assertTrue(day.getMonths().isEmpty());
	}

	@Test
	public void stateContextTakesItsParametersAndASlot()
	{
		newTimeProfile();
		addBatteryState("20", "80");
		TaskState state = (TaskState) profile().getTaskOfType(4);
		assertEquals(BATTERY, state.getCode());
		assertEquals(20, state.getIntArg(0).getValue());
		assertEquals(80, state.getIntArg(1).getValue());
	}

	@Test
	public void stateValuesTypedBeforeARotationAreKept()
	{
		newTimeProfile();
		pickState(BATTERY);
		Intent started = shadowOf(tasker).getNextStartedActivityForResult().intent;
		ActivityController<StateEdit> controller = Robolectric.buildActivity(StateEdit.class, started).setup();
		type(controller.get(), "33", "77");
		// Recreating the activity stands for a rotation; the values typed before it must reach the
		// profile.
		controller.recreate();
		controller.get().findViewById(R.id.button_done).performClick();
		idle();
		deliver(controller.get());
		TaskState state = (TaskState) profile().getTaskOfType(4);
		assertEquals(33, state.getIntArg(0).getValue());
		assertEquals(77, state.getIntArg(1).getValue());
	}

	@Test
	public void tapOnASecondStateEditsItInItsSlot()
	{
		newTimeProfile();
		addBatteryState("20", "80");
		// Slot 4 is taken, so the second battery state goes into slot 5.
		addState(BATTERY, "0", "10");
		assertEquals(10, ((TaskState) profile().getTaskOfType(5)).getIntArg(1).getValue());
		// A short tap on slot 5 opens that state's editor; the saved values land in slot 5 and
		// leave slot 4 and slot 6 as they were.
		tasker.onContextItem(0, 5, false);
		idle();
		deliver(fill(startedEditor(StateEdit.class), "5", "15"));
		assertEquals(15, ((TaskState) profile().getTaskOfType(5)).getIntArg(1).getValue());
		assertEquals(80, ((TaskState) profile().getTaskOfType(4)).getIntArg(1).getValue());
		assertFalse(profile().hasTask(6));
	}

	@Test
	public void appContextFromTheAppPicker()
	{
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.mail";
		ri.activityInfo.name = "com.example.mail.Inbox";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "com.example.mail";
		ri.nonLocalizedLabel = "Mail";
		// Registered for the launcher intent, so the app picker can list "Mail".
		shadowOf(tasker.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		newTimeProfile();
		menu(R.string.menu_add_context);
		choose(kind(0));
		choose("Mail");
		AppContext app = (AppContext) profile().getTaskOfType(0);
		assertEquals("com.example.mail", app.getPackageName());
		assertEquals("com.example.mail.Inbox", app.getClassName());
	}

	@Test
	public void locationContextTakesCentreAndRadiusAndRefusesBadCentre()
	{
		newTimeProfile();
		menu(R.string.menu_add_context);
		choose(kind(3));
		Dialog d = latest();
		assertTrue(d instanceof LocationSelectDialog);
		((EditText) d.findViewById(R.id.centre_text)).setText("north");
		// "north" is not a centre, so the dialog stays open.
		done();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.centre_text)).setText("51.5,-0.12");
		((EditText) d.findViewById(R.id.radius_text)).setText("200");
		done();
		assertFalse(d.isShowing());
		// The label shows the centre to six decimals and then the radius.
		assertEquals("51.500000,-0.120000 / 200", profile().getTaskOfType(3).getLabel(tasker.getResources()));
	}

	@Test
	public void eventContextTakesItsParameter()
	{
		newTimeProfile();
		addFileEvent("Download/x.txt");
		EventContext event = (EventContext) profile().getTaskOfType(7);
		assertEquals(FILE_OPENED, event.getEventCode());
		assertEquals("Download/x.txt", event.getStringArg(0).getValue());
	}

	@Test
	public void exitTaskFromTheMenu()
	{
		newTimeProfile();
		menu(R.string.menu_exit_task);
		pickTask("Evening");
		assertEquals(tasker.data.findByName("Evening").getId(), profile().getTaskIdAt(1));
	}

	@Test
	public void rowShowsEveryContextAndBothTasks()
	{
		newTimeProfile();
		addDayMonToFri();
		addBatteryState("20", "80");
		menu(R.string.menu_exit_task);
		pickTask("Evening");
		List<String> texts = rowTexts();
		TaskerProfile p = profile();
		for (int type : new int[] { 1, 2, 4 })
			assertTrue(texts.toString(), texts.contains(p.getTaskOfType(type).getLabel(tasker.getResources())));
		// The time is checked anywhere in the joined texts, since its label may hold more than the
		// start.
		assertTrue(texts.toString(), texts.toString().contains("08:00"));
		assertTrue(texts.toString(), texts.contains("Morning"));
		assertTrue(texts.toString(), texts.contains("Evening"));
	}

	@Test
	public void tapOnTimeContextEditsIt()
	{
		newTimeProfile();
		// A short tap on slot 1 opens the time dialog with the saved values in it.
		tasker.onContextItem(0, 1, false);
		idle();
		Dialog d = latest();
		assertEquals(8, ((NumberPicker) d.findViewById(R.id.hour_from)).getCurrent());
		setTime(R.id.checkbox_to, R.id.hour_to, R.id.minute_to, 18, 0);
		done();
		assertEquals(18, ((TimeRange) profile().getTaskOfType(1)).getToHour());
	}

	@Test
	public void cancelledTimeEditLeavesTheContext()
	{
		newTimeProfile();
		tasker.onContextItem(0, 1, false);
		idle();
		setTime(R.id.checkbox_to, R.id.hour_to, R.id.minute_to, 20, 0);
		// Cancel drops the 20:00 typed in, so the saved end stays 17.
		latest().findViewById(R.id.button_cancel).performClick();
		idle();
		assertEquals(17, ((TimeRange) profile().getTaskOfType(1)).getToHour());
	}

	@Test
	public void longPressOnEventRemovesIt()
	{
		newTimeProfile();
		addFileEvent("a.txt");
		// A long press on slot 7 opens a menu that offers deletion.
		tasker.onContextItem(0, 7, true);
		idle();
		choose(tasker.getString(R.string.menu_delete));
		assertFalse(profile().hasTask(7));
		assertTrue(profile().hasTask(1));
	}

	@Test
	public void disableAndEnableFromTheMenu()
	{
		newTimeProfile();
		// Whatever state a new profile starts in, each menu pick flips it.
		boolean before = profile().isActive2();
		menu(before ? R.string.menu_disable : R.string.menu_enable);
		assertEquals(!before, profile().isActive2());
		menu(before ? R.string.menu_enable : R.string.menu_disable);
		assertEquals(before, profile().isActive2());
	}

	@Test
	public void propertiesAreKept()
	{
		newTimeProfile();
		// Priority, cooldown, limit and repeats are set in the properties dialog and checked after
		// Done.
		menu(R.string.menu_properties);
		Dialog d = latest();
		((EditText) d.findViewById(R.id.priority_text)).setText("12");
		((EditText) d.findViewById(R.id.cooldown_text)).setText("90");
		((CheckBox) d.findViewById(R.id.checkbox_limit)).setChecked(true);
		((EditText) d.findViewById(R.id.repeats_text)).setText("3");
		done();
		TaskerProfile p = profile();
		assertEquals(12, p.getPriority());
		assertEquals(90, p.getCooldown());
		assertTrue(p.isLimited());
		assertEquals(3, p.getRepeatCount());
	}

	@Test
	public void everythingIsThereAfterARestart() throws Exception
	{
		newTimeProfile();
		addDayMonToFri();
		addBatteryState("20", "80");
		addFileEvent("a.txt");
		menu(R.string.menu_exit_task);
		pickTask("Evening");
		tasker.onContextItem(0, 7, true);
		idle();
		choose(tasker.getString(R.string.menu_delete));
		menu(profile().isActive2() ? R.string.menu_disable : R.string.menu_enable);
		boolean active = profile().isActive2();

		// Clears the static copies and relaunches, so the profile below is rebuilt from what was
		// saved.
		setUpStoresOnly();
		launch();
		TaskerProfile p = profile();
		assertEquals(17, ((TimeRange) p.getTaskOfType(1)).getToHour());
		assertEquals(5, ((DayState) p.getTaskOfType(2)).getWeekdays().size());
		assertEquals(80, ((TaskState) p.getTaskOfType(4)).getIntArg(1).getValue());
		assertFalse(p.hasTask(7));
		assertEquals(tasker.data.findByName("Evening").getId(), p.getTaskIdAt(1));
		assertEquals(active, p.isActive2());
	}

	private static void setUpStoresOnly() throws Exception
	{
		for (String name : new String[] { "editData", "exeData" })
		{
			Field f = TaskerData.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	// ---------------------------------------------------------------- refusals

	@Test
	public void timeWithoutEndsOrWithAnOverlongRepeatIsRefusedAndEndBeforeStartSpansMidnight()
	{
		tasker.findViewById(R.id.button_new).performClick();
		idle();
		choose(kind(1));
		Dialog d = latest();
		setTime(R.id.checkbox_from, R.id.hour_from, R.id.minute_from, -1, 0);
		setTime(R.id.checkbox_to, R.id.hour_to, R.id.minute_to, -1, 0);
		// Both ends unchecked are refused and the dialog stays open.
		done();
		assertTrue(d.isShowing());
		((CheckBox) d.findViewById(R.id.checkbox_repeat)).setChecked(true);
		((EditText) d.findViewById(R.id.repeat_value_text)).setText("99999999999");
		// 99999999999 has eleven digits and is larger than the largest int, 2147483647, so the
		// repeat is refused.
		done();
		assertTrue(d.isShowing());
		((CheckBox) d.findViewById(R.id.checkbox_repeat)).setChecked(false);
		// While the dialog refuses, no profile has been made.
		assertEquals(0, tasker.data.buildProfiles(tasker.getResources(), ProfileSortMode.Creation, -2).size());

		setTime(R.id.checkbox_from, R.id.hour_from, R.id.minute_from, 22, 0);
		setTime(R.id.checkbox_to, R.id.hour_to, R.id.minute_to, 6, 0);
		// From 22:00 to 06:00 is accepted; the end before the start is taken as spanning midnight.
		done();
		assertFalse(d.isShowing());
		TimeRange night = (TimeRange) profile().getTaskOfType(1);
		assertEquals(22, night.getFromHour());
		assertEquals(6, night.getToHour());
	}

	@Test
	public void stateOutsideItsRangeOrNotANumberIsRefused()
	{
		newTimeProfile();
		pickState(BATTERY);
		// 120 lies above the range and "x" is not a number, so the editor stays open; 100 is
		// accepted.
		StateEdit editor = fill(startedEditor(StateEdit.class), "20", "120");
		assertFalse(editor.isFinishing());
		fill(editor, "x", "50");
		assertFalse(editor.isFinishing());
		fill(editor, "20", "100");
		assertTrue(editor.isFinishing());
	}

	@Test
	public void eventWithoutItsRequiredFileIsRefused()
	{
		newTimeProfile();
		menu(R.string.menu_add_context);
		choose(kind(7));
		ActionSelectDialog picker = (ActionSelectDialog) latest();
		picker.setSelectedId(FILE_OPENED);
		picker.dismiss();
		idle();
		// An empty path is refused and the event editor stays open.
		StateEdit editor = fill(startedEditor(EventEdit.class), "");
		assertFalse(editor.isFinishing());
	}

	@Test
	public void kindsAlreadyTakenAreNotOfferedAgain()
	{
		newTimeProfile();
		menu(R.string.menu_add_context);
		ListView lv = (ListView) latest().findViewById(R.id.dialog_content);
		// Time is already on this profile, so it is not offered again, while day is.
		assertFalse(texts(lv).contains(kind(1)));
		assertTrue(texts(lv).contains(kind(2)));
	}

	// ---------------------------------------------------------------- slips mended

	/** Moves the default time zone so that the local time now is h:00:30. */
	private static void localTimeNow(int h)
	{
		long day = 24 * 3600 * 1000L;
		long now = System.currentTimeMillis() % day;
		// Local target minus the current UTC time of day, reduced by the day. Example: at 14:00:00
		// UTC, h = 9 gives 09:00:30 minus 14:00:00, which is -4 h 59 min 30 s.
		long offset = ((h * 3600 + 30) * 1000L - now) % day;
		if (offset > day / 2)
			offset -= day;
		else if (offset <= -day / 2)
			offset += day;
		// Thirty seconds past the hour keeps the local time clear of the hour's start.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	@Test
	public void hourlyRepeatFiresEveryOtherHourFromItsStartOrFromMidnight()
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			TimeRange tr = new TimeRange();
			tr.setFrom(-1, -1);
			tr.setTo(-1, -1);
			tr.setRepeat(TimeRange.REPEAT_HOURS, 2);
			localTimeNow(2);
			// With no ends, a two-hour repeat counts from midnight: 02:00:30 is a repeat point and
			// marks the range dirty, while 03:00:30 does not.
			tr.updateActive();
			assertTrue(tr.isDirty());
			localTimeNow(3);
			tr.updateActive();
			assertFalse(tr.isDirty());
			// from 23:00 across midnight: 01:00 is a repeat point, 00:00 is not
			tr.setFrom(23, 0);
			// From 23:00, 01:00 lies two hours on and is a repeat point, while 00:00 is only one
			// hour on.
			tr.setTo(2, 0);
			localTimeNow(1);
			tr.updateActive();
			assertTrue(tr.isDirty());
			localTimeNow(0);
			tr.updateActive();
			assertFalse(tr.isDirty());
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void exportedStatesMarkOnlyOptionalParametersOptional()
	{
		StringBuilder sb = new StringBuilder();
		TaskerStates.appendStatesXml(tasker.getResources(), false, sb);
		String xml = sb.toString();
		// Cuts out each state's block, from its start tag to its first closing tag, so only that
		// state's attributes are searched.
		String battery = xml.substring(xml.indexOf("<state code=\"140\""));
		battery = battery.substring(0, battery.indexOf("</state>"));
		assertFalse(battery, battery.contains("optional=\"true\""));
		String bt = xml.substring(xml.indexOf("<state code=\"3\""));
		bt = bt.substring(0, bt.indexOf("</state>"));
		assertTrue(bt, bt.contains("optional=\"true\""));
	}
}
