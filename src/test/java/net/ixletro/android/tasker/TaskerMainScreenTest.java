/*
 * Drives the Tasker activity through Robolectric as a user would, with no direct calls into its
 * logic except where a test seeds the store. Each step works the same way: a click or long press
 * on a view, then an idle of the main looper so that posted work and newly shown dialogs run
 * before the asserts. Dialogs are reached only as the latest one shown, so helpers such as
 * typeAndOk and choose expect every step to open exactly one dialog. setUp clears the per-process
 * stores and the unlock state first, so each test starts from an empty store. The Profile-tab
 * tests also let the list lay out, because they read row views rather than adapter items.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen as a new user meets it: items made from the tabs, projects, rename and delete,
 * search, sort, recreation and the passcode lock, and the Profile tab's rows, all through the
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerMainScreenTest
{
	/**
	 * Kept so that tests can call recreate() and run the pause, stop and destroy steps; after
	 * recreate the field tasker must be fetched again from it.
	 */
	private ActivityController<Tasker> controller;
	private Tasker tasker;

	@Before
	public void setUp() throws Exception
	{
		// The stores and the unlock flag are per process: each test starts as a fresh start.
		forgetStores();
		LockDialog.relock();
		// Android's runtime always has a default uncaught-exception handler, which CrashHandler
		// hands on to; the JVM that hosts Robolectric has none.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	/**
	 * Reflection sets the static TaskerData fields editData and exeData to null. The null receiver
	 * is only legal because the fields are static. If either field is renamed, getDeclaredField
	 * throws NoSuchFieldException and every test fails in setUp.
	 */
	private static void forgetStores() throws Exception
	{
		for (String name : new String[] { "editData", "exeData" })
		{
			Field f = TaskerData.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private void launch()
	{
		// setup() runs create, start, postCreate, resume and visible, so the views are built and
		// attached before the first click.
		controller = Robolectric.buildActivity(Tasker.class).setup();
		tasker = controller.get();
	}

	private static void idle()
	{
		// Runs every task that is due on the main looper now but not delayed ones; the search and
		// layout steps use idleFor for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog latest()
	{
		// After a step that opens no dialog, this still returns the previous one, so the
		// instanceof checks in the helpers catch a missing dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the latest text dialog and presses its done button. */
	private static void typeAndOk(String text)
	{
		Dialog d = latest();
		assertTrue(d instanceof TextBoxDialog);
		((EditText) d.findViewById(R.id.edittext)).setText(text);
		// The idle lets whatever the done button posts run, such as the list refresh after an add
		// or rename.
		d.findViewById(R.id.button_done).performClick();
		idle();
	}

	/** Picks the entry with this text in the latest list dialog. */
	private static void choose(String entry)
	{
		Dialog d = latest();
		assertTrue(d instanceof RadioDialog);
		ListView lv = (ListView) d.findViewById(R.id.dialog_content);
		List<String> texts = texts(lv);
		// The entry must equal the full String.valueOf text of an adapter item; a partial label
		// gives -1 and fails the assert below.
		int pos = texts.indexOf(entry);
		assertTrue(entry + " in " + texts, pos >= 0);
		// getView with a null convertView builds a fresh row just to pass as the clicked view; the
		// row id passed is the position.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	private static List<String> texts(ListView lv)
	{
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Reads adapter items rather than laid-out rows, so it works before any layout pass,
		// unlike profileNames.
		for (int i = 0; i < a.getCount(); i++)
			out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	private List<String> shown()
	{
		return texts(tasker.listView);
	}

	private void tapTab(TabStrip strip, int i)
	{
		// A click on tab i's view selects that tab; idle then lets the list switch to it.
		strip.getTabLayout(i).performClick();
		idle();
	}

	private void longPressTab(TabStrip strip, int i)
	{
		// A long press on a tab opens that tab's menu as a RadioDialog, which choose then answers.
		strip.getTabLayout(i).performLongClick();
		idle();
	}

	private void longPressItem(int pos)
	{
		// Calls the listener directly and passes null as the row view, so no laid-out row is
		// needed; this only works while the listener ignores its view argument.
		tasker.listView.getOnItemLongClickListener().onItemLongClick(tasker.listView, null, pos, pos);
		idle();
	}

	private void newItem(String name)
	{
		// The new item takes the kind of the current entity tab and goes into the current project,
		// as listsShowTheSelectedProjectsItems shows.
		tasker.findViewById(R.id.button_new).performClick();
		idle();
		typeAndOk(name);
	}

	private void addProject(String name)
	{
		// Tab 0 is the project present at launch; its menu offers Add Project, and the new project
		// becomes the current tab.
		longPressTab(tasker.projectTabs, 0);
		choose("Add Project");
		typeAndOk(name);
	}

	private String projectTabText(int i)
	{
		return ((android.widget.TextView) tasker.projectTabs.getTabLayout(i).findViewById(R.id.tab_text)).getText().toString();
	}

	/** Makes project Home (current afterwards), task Alpha, scene Lobby and variable %Count. */
	private void makeAll()
	{
		addProject("Home");
		// An EntityType's ordinal is used as its tab index, so the tab order must follow the enum
		// order.
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("Alpha");
		tapTab(tasker.entityTabs, EntityType.Scene.ordinal());
		newItem("Lobby");
		tapTab(tasker.entityTabs, EntityType.Variable.ordinal());
		newItem("%Count");
	}

	@Test
	public void makesProjectTaskSceneAndVariableFromTheTabs()
	{
		launch();
		makeAll();

		// Two tabs: the one there at launch plus Home, which is current. The list shows the last
		// tab used, Variable.
		assertEquals(2, tasker.projectTabs.getTabCount());
		assertEquals("Home", projectTabText(1));
		assertEquals(1, tasker.projectTabs.getCurrentTab());
		assertEquals(Arrays.asList("%Count"), shown());
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		assertEquals(Arrays.asList("Alpha"), shown());
		tapTab(tasker.entityTabs, EntityType.Scene.ordinal());
		assertEquals(Arrays.asList("Lobby"), shown());
	}

	@Test
	public void listsShowTheSelectedProjectsItems()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("Unfiled task");
		addProject("Home");
		newItem("Home task");

		// Home task went to Home because addProject made Home current; Unfiled task stays in
		// project 0.
		assertEquals(Arrays.asList("Home task"), shown());
		tapTab(tasker.projectTabs, 0);
		assertEquals(Arrays.asList("Unfiled task"), shown());

		// A task moved to the other project leaves this list for that one.
		longPressItem(0);
		choose("Move To Project");
		choose("Home");
		assertEquals(new ArrayList<String>(), shown());
		tapTab(tasker.projectTabs, 1);
		// The moved task comes after Home's own task.
		assertEquals(Arrays.asList("Home task", "Unfiled task"), shown());
	}

	@Test
	public void renamesAndDeletesAnItem()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Scene.ordinal());
		newItem("Lobby");
		newItem("Hall");

		// Lobby is at 0 and becomes Foyer at the same place; the store drops the old name as well
		// as the list.
		longPressItem(shown().indexOf("Lobby"));
		choose("Rename");
		typeAndOk("Foyer");
		assertEquals(Arrays.asList("Foyer", "Hall"), shown());
		assertTrue(tasker.data.containsName("Foyer"));
		assertFalse(tasker.data.containsName("Lobby"));

		longPressItem(shown().indexOf("Hall"));
		choose("Delete");
		assertEquals(Arrays.asList("Foyer"), shown());
		assertFalse(tasker.data.containsName("Hall"));
	}

	@Test
	public void searchShowsTheHitAndGoesToIt()
	{
		launch();
		makeAll();
		tapTab(tasker.projectTabs, 0);

		tasker.findViewById(R.id.button_search).performClick();
		// idleFor advances the clock two seconds, so that delayed work of the panel opening runs;
		// a plain idle would leave it pending.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		((EditText) tasker.findViewById(R.id.search_text)).setText("alp");
		idle();
		assertEquals(Arrays.asList("Alpha"), texts(tasker.searchResultsView));

		// A tap on the hit selects the Task tab and Home (project 1), and it also empties the
		// search field.
		tasker.searchResultsView.performItemClick(null, 0, 0);
		idle();
		assertEquals(EntityType.Task, tasker.getCurrentEntityType());
		assertEquals(1, tasker.projectTabs.getCurrentTab());
		assertEquals(Arrays.asList("Alpha"), shown());
		assertEquals("", tasker.searchText.getText().toString());
	}

	@Test
	public void sortsAListFromTheTabMenu()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("banana");
		newItem("Apple");
		newItem("cherry");
		// Before any sort the items keep the order in which they were made.
		assertEquals(Arrays.asList("banana", "Apple", "cherry"), shown());

		longPressTab(tasker.entityTabs, EntityType.Task.ordinal());
		choose("By Name");
		assertEquals(Arrays.asList("Apple", "banana", "cherry"), shown());
		// The chosen sort is stored on project 0 as AlphaMode.Alpha, the project the list belongs
		// to.
		assertEquals(AlphaMode.Alpha, tasker.data.getProject(0).getTaskSort());
	}

	@Test
	public void everythingIsThereAfterRecreation() throws Exception
	{
		launch();
		makeAll();

		// Within one process, recreation keeps the store and the selected entity tab, here
		// Variable.
		controller.recreate();
		tasker = controller.get();
		assertEquals(EntityType.Variable, tasker.getCurrentEntityType());
		assertEquals(Arrays.asList("%Count"), shown());

		// A new process reads the store back from its file.
		forgetStores();
		controller.pause().stop().destroy();
		launch();
		assertEquals("Home", projectTabText(1));
		tapTab(tasker.projectTabs, 1);
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		assertEquals(Arrays.asList("Alpha"), shown());
		tapTab(tasker.entityTabs, EntityType.Scene.ordinal());
		assertEquals(Arrays.asList("Lobby"), shown());
		tapTab(tasker.entityTabs, EntityType.Variable.ordinal());
		assertEquals(Arrays.asList("%Count"), shown());
	}

	@Test
	public void lockDialogRefusesAWrongPasscodeAndOpensWithTheRightOne()
	{
		// commit() writes synchronously, so the two values are in place before launch; with both
		// set, a LockDialog is the latest dialog at start.
		TaskerUtils.getMainPrefs(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("lae", true).putString("lcD", "1234").commit();
		launch();

		Dialog d = latest();
		assertTrue(d instanceof LockDialog);
		EditText code = (EditText) d.findViewById(R.id.passcode_text);
		code.setText("9999");
		d.findViewById(R.id.button_done).performClick();
		idle();
		// A wrong passcode keeps the dialog open, leaves the app locked and empties the field for
		// another try.
		assertTrue(d.isShowing());
		assertFalse(LockDialog.isUnlocked());
		assertEquals("", code.getText().toString());

		code.setText("1234");
		d.findViewById(R.id.button_done).performClick();
		idle();
		assertFalse(d.isShowing());
		assertTrue(LockDialog.isUnlocked());
		// The right passcode closes the dialog and leaves the activity running.
		assertFalse(tasker.isFinishing());
	}

	@Test
	public void cancellingTheStartLockClosesTheApp()
	{
		TaskerUtils.getMainPrefs(RuntimeEnvironment.getApplication()).edit()
			.putBoolean("lae", true).putString("lcD", "1234").commit();
		launch();

		latest().findViewById(R.id.button_cancel).performClick();
		idle();
		// Cancelling the lock shown at start finishes the activity rather than just closing the
		// dialog.
		assertTrue(tasker.isFinishing());
	}

	@Test
	public void lockedTaskAsksForThePasscodeBeforeOpening()
	{
		// Only the passcode is set, so no lock appears at start and the LockDialog seen later
		// belongs to the locked task.
		TaskerUtils.getMainPrefs(RuntimeEnvironment.getApplication()).edit().putString("lcD", "42").commit();
		launch();
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("Secret");
		tasker.data.findByName("Secret").setLocked(true);

		// The item click on a locked task starts nothing at first; the editor intent comes only
		// after the right passcode.
		tasker.listView.performItemClick(null, 0, 0);
		idle();
		assertNull(shadowOf(tasker).getNextStartedActivity());
		Dialog d = latest();
		assertTrue(d instanceof LockDialog);
		((EditText) d.findViewById(R.id.passcode_text)).setText("42");
		d.findViewById(R.id.button_done).performClick();
		idle();

		Intent editor = shadowOf(tasker).getNextStartedActivity();
		assertEquals(tasker.getPackageName() + ".TaskEdit", editor.getComponent().getClassName());
		// The default of -1 makes the assert fail if the "tid" extra is missing.
		assertEquals(tasker.data.findByName("Secret").getId(), editor.getIntExtra("tid", -1));
	}

	@Test
	public void newNamesAreChecked()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Variable.ordinal());
		// "%count" is refused with a toast and nothing is added, while "%Count" is accepted in the
		// other tests.
		newItem("%count");
		assertEquals(new ArrayList<String>(), shown());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(tasker.getString(R.string.error_bad_variable_name)));

		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("Alpha");
		// A second item with the same name is not added; the list keeps one Alpha.
		newItem("Alpha");
		assertEquals(Arrays.asList("Alpha"), shown());
	}

	@Test
	public void deletingAProjectKeepsItsItemsInTheFirst()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Variable.ordinal());
		newItem("%Count");
		newItem("%Total");
		// Renaming a variable here happens before any second project exists.
		longPressItem(0);
		choose("Rename");
		typeAndOk("%Sum");
		assertEquals(Arrays.asList("%Sum", "%Total"), shown());

		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		addProject("Home");
		newItem("Alpha");
		// Deleting Home leaves one tab, selects tab 0 and moves Home's Alpha into the first
		// project.
		longPressTab(tasker.projectTabs, 1);
		choose("Delete");

		assertEquals(1, tasker.projectTabs.getTabCount());
		assertEquals(0, tasker.projectTabs.getCurrentTab());
		assertEquals(Arrays.asList("Alpha"), shown());

		// Deleting the first project is refused; the project count stays 1.
		longPressTab(tasker.projectTabs, 0);
		choose("Delete");
		assertEquals(1, tasker.data.getProjectCount());
	}

	private void swipe(int tab, float fromY, float toY)
	{
		android.view.View v = tasker.entityTabs.getTabLayout(tab);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; x stays at
		// 5 and the finger lifts 10 ms later at toY, so only the vertical distance counts.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, fromY, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, toY, 0));
		idle();
	}

	@Test
	public void verticalSwipeOnTheTaskTabSwitchesProjectAndTipsOnce()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		newItem("Unfiled task");
		addProject("Home");

		// A swipe downward (y from 10 to 90) selects the project before; upward selects the next.
		// The first swipe also shows a tip in a TextBoxDialog.
		swipe(EntityType.Task.ordinal(), 10, 90);
		assertEquals(0, tasker.projectTabs.getCurrentTab());
		assertEquals(Arrays.asList("Unfiled task"), shown());
		Dialog tip = latest();
		assertTrue(tip instanceof TextBoxDialog && tip.isShowing());
		tip.findViewById(R.id.button_done).performClick();
		idle();

		swipe(EntityType.Task.ordinal(), 90, 10);
		assertEquals(1, tasker.projectTabs.getCurrentTab());
		swipe(EntityType.Task.ordinal(), 10, 90);
		assertEquals(0, tasker.projectTabs.getCurrentTab());
		assertFalse(tip.isShowing());
		// The later swipes show no new tip, so the latest dialog is still the dismissed one.
		assertTrue(latest() == tip);

		// The Variable tab takes no swipes.
		swipe(EntityType.Variable.ordinal(), 90, 10);
		assertEquals(0, tasker.projectTabs.getCurrentTab());
	}

	@Test
	public void storeChangesShowOnTheHandlersRefresh()
	{
		launch();
		tapTab(tasker.entityTabs, EntityType.Task.ordinal());
		// Adding straight to the store does not redraw the list; the empty-message 0 sent to the
		// handler does.
		Task task = TaskerData.newTask();
		tasker.data.addTask(task);
		tasker.data.setTaskName(task, "Made elsewhere", 0);
		assertEquals(new ArrayList<String>(), shown());

		tasker.handler.sendEmptyMessage(0);
		idle();
		assertEquals(Arrays.asList("Made elsewhere"), shown());
	}

	@Test
	public void searchPanelTakesTheBarsPlaceAndGivesItBack()
	{
		launch();
		tasker.findViewById(R.id.button_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The search panel replaces both the bottom bar and the project tabs.
		assertEquals(android.view.View.VISIBLE, tasker.panelView.getVisibility());
		assertEquals(android.view.View.GONE, tasker.barView.getVisibility());
		assertEquals(android.view.View.GONE, tasker.projectTabLayout.getVisibility());

		tasker.searchText.setText("x");
		tasker.findViewById(R.id.button_search_close).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(android.view.View.GONE, tasker.panelView.getVisibility());
		assertEquals(android.view.View.VISIBLE, tasker.barView.getVisibility());
		assertEquals(android.view.View.VISIBLE, tasker.projectTabLayout.getVisibility());
		// Closing the panel restores both views and clears the typed text.
		assertEquals("", tasker.searchText.getText().toString());
	}

	// ---------------------------------------------------------------- the Profile tab

	/**
	 * A profile with a time context, filed in project projectIndex, with an enter task of that
	 * name unless it is null; the list is then redrawn.
	 */
	private TaskerProfile makeProfile(int id, String name, int projectIndex, String taskName)
	{
		// The profile has a time context from 8:00 to 17:30, set through putTask; with a task
		// name, a new task of that name is filed in the same project and set as enter task in slot
		// 0. markDirty, updateDisplay and layOut then put the new row on screen.
		TaskerProfile p = new TaskerProfile(tasker, id);
		p.setName(name);
		TimeRange time = new TimeRange();
		time.setFrom(8, 0);
		time.setTo(17, 30);
		p.putTask(time);
		if (taskName != null)
		{
			Task task = TaskerData.newTask();
			tasker.data.addTask(task);
			tasker.data.setTaskName(task, taskName, projectIndex);
			p.setTaskId(0, task.getId());
		}
		tasker.data.addProfile(p);
		tasker.data.getProject(projectIndex).addProfile(p.getId());
		tasker.data.markDirty();
		tasker.updateDisplay();
		layOut();
		return p;
	}

	/** Lets the window lay the list out, so that its rows are there. */
	private void layOut()
	{
		// 100 ms of looper time lets the layout pass run, so that the ListView has child rows to
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	private View row(int pos)
	{
		layOut();
		// getChildAt counts on-screen children, which match list positions only while the list is
		// not scrolled.
		return tasker.listView.getChildAt(pos);
	}

	/** The names the profile rows show. */
	private List<String> profileNames()
	{
		layOut();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tasker.listView.getChildCount(); i++)
			out.add(((android.widget.TextView) tasker.listView.getChildAt(i).findViewById(R.id.profile_name)).getText().toString());
		return out;
	}

	private void longPressName(int pos)
	{
		row(pos).findViewById(R.id.profile_name).performLongClick();
		idle();
	}

	@Test
	public void profileTabShowsTheSelectedProjectsProfiles()
	{
		launch();
		addProject("Home");
		makeProfile(1, "Mornings", 0, null);
		makeProfile(2, "Evenings", 1, null);

		// The Profile tab is tab 0 and selected at launch, so its adapter is already in use.
		assertTrue(tasker.listView.getAdapter() instanceof ProfileListAdapter);
		// addProject left Home current, so only Evenings, filed in project 1, shows.
		assertEquals(Arrays.asList("Evenings"), profileNames());
		tapTab(tasker.projectTabs, 0);
		assertEquals(Arrays.asList("Mornings"), profileNames());
	}

	@Test
	public void slotButtonSwitchesAProfileOnAndOff()
	{
		launch();
		makeProfile(1, "Mornings", 0, null);

		row(0).findViewById(R.id.icon_slot_one).performClick();
		assertTrue(tasker.data.isEnabled(1));
		// The change is seen both in the live store and in what TaskerData.load returns.
		assertTrue(TaskerData.load(tasker).isEnabled(1));
		row(0).findViewById(R.id.icon_slot_one).performClick();
		assertFalse(tasker.data.isEnabled(1));
	}

	@Test
	public void longPressOnAProfileNameRenamesMovesAndDeletesIt()
	{
		launch();
		addProject("Home");
		// Back to project 0, since adding Home made it current.
		tapTab(tasker.projectTabs, 0);
		makeProfile(1, "Mornings", 0, null);
		makeProfile(2, "Evenings", 0, null);

		longPressName(0);
		choose("Rename");
		typeAndOk("Workdays");
		assertEquals(Arrays.asList("Workdays", "Evenings"), profileNames());

		longPressName(0);
		choose("Move To Project");
		choose("Home");
		assertEquals(Arrays.asList("Evenings"), profileNames());
		// The moved profile leaves project 0's list, and its id is now in Home's.
		assertTrue(tasker.data.getProject(1).hasProfile(1));

		longPressName(0);
		choose("Delete");
		assertEquals(new ArrayList<String>(), profileNames());
		assertNull(tasker.data.getProfile(2));
		// Delete removes the profile from the store and its id from the project.
		assertFalse(tasker.data.getProject(0).hasProfile(2));
	}

	private void touchList(int action, float x, float y)
	{
		// Down time and event time are both 0; only the action and position matter here.
		tasker.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void draggingARowInUserSortReordersTheProfiles()
	{
		launch();
		makeProfile(1, "A", 0, null);
		makeProfile(2, "B", 0, null);
		makeProfile(3, "C", 0, null);
		View first = row(0);
		View second = row(1);
		// the drag margin is at the right edge of each row
		float x = tasker.listView.getWidth() - 5;

		// A press in the middle of the first row, at the right edge, starts a drag; moving to and
		// releasing on the middle of the second row drops A there, so the order becomes B, A, C in
		// the rows and in the project's id list.
		touchList(MotionEvent.ACTION_DOWN, x, (first.getTop() + first.getBottom()) / 2f);
		assertTrue(tasker.isDragging());
		touchList(MotionEvent.ACTION_MOVE, x, (second.getTop() + second.getBottom()) / 2f);
		touchList(MotionEvent.ACTION_UP, x, (second.getTop() + second.getBottom()) / 2f);

		assertFalse(tasker.isDragging());
		assertEquals(Arrays.asList("B", "A", "C"), profileNames());
		assertEquals(Arrays.asList(2, 1, 3), tasker.data.getProject(0).getProfileIds());
	}

	@Test
	public void tapOnATaskOpensTheTaskEditorAndOnAContextItsEditor()
	{
		launch();
		makeProfile(1, "Mornings", 0, "Greet");

		// Tapping the task area starts TaskEdit with the task's id as "tid".
		row(0).findViewById(R.id.task_layout_one).performClick();
		idle();
		Intent editor = shadowOf(tasker).getNextStartedActivity();
		assertEquals(tasker.getPackageName() + ".TaskEdit", editor.getComponent().getClassName());
		assertEquals(tasker.data.findByName("Greet").getId(), editor.getIntExtra("tid", -1));

		row(0).findViewById(R.id.context_layout_one).performClick();
		idle();
		// getNextStartedActivity already used up the earlier intent, so null shows the context tap
		// started nothing; it opens a TimeSelectDialog whose end hour is 17 from setTo(17, 30).
		assertNull(shadowOf(tasker).getNextStartedActivity());
		assertTrue(latest() instanceof TimeSelectDialog);
		assertEquals(17, ((NumberPicker) latest().findViewById(R.id.hour_to)).getCurrent());
	}

	@Test
	public void longPressOnATaskOrContextTakesItOutOfTheProfile()
	{
		launch();
		TaskerProfile p = makeProfile(1, "Mornings", 0, "Greet");

		// Remove only unlinks the task from the profile: Greet stays in the store, and the row
		// hides its task area.
		row(0).findViewById(R.id.task_layout_one).performLongClick();
		idle();
		choose("Remove");
		assertFalse(p.hasTaskId(0));
		assertEquals(View.GONE, row(0).findViewById(R.id.task_layout_one).getVisibility());
		assertTrue(tasker.data.hasName("Greet"));

		row(0).findViewById(R.id.context_layout_one).performLongClick();
		idle();
		// Delete on the context leaves getTaskCount at 0 and hides the context area.
		choose("Delete");
		assertEquals(0, p.getTaskCount());
		assertEquals(View.GONE, row(0).findViewById(R.id.context_layout_one).getVisibility());
	}

	@Test
	public void lockedProfileAsksForThePasscodeBeforeItIsSwitched()
	{
		TaskerUtils.getMainPrefs(RuntimeEnvironment.getApplication()).edit().putString("lcD", "42").commit();
		launch();
		makeProfile(1, "Mornings", 0, null).setLocked(true);

		// With the profile locked, the slot click leaves it off until the passcode 42 is given.
		row(0).findViewById(R.id.icon_slot_one).performClick();
		idle();
		assertFalse(tasker.data.isEnabled(1));
		Dialog d = latest();
		assertTrue(d instanceof LockDialog);
		((EditText) d.findViewById(R.id.passcode_text)).setText("42");
		d.findViewById(R.id.button_done).performClick();
		idle();
		assertTrue(tasker.data.isEnabled(1));
	}
}
