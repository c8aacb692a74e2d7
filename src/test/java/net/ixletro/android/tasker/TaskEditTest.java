/*
 * Drives TaskEdit through Robolectric as a user would, against the real task store. Each test
 * first clears the store's cached instances and stores a task named "Morning" with storeTask. It
 * then opens the editor on that task's id and clicks views, feeds touch events or answers dialogs
 * and started activities. The action editor is usually not run: the test catches the intent the
 * editor starts and hands back a result holding a serialized TaskAction. A save is checked by
 * pressing done, clearing the caches again and reading the task from a newly loaded store, so only
 * what reached the data file counts.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The task editor (TaskEdit hosting MacroEditView), used as a user would: open a stored task, add
 * actions through the action picker (the action editor's part is played by handing back what it
 * returns), reorder, delete, change the task properties, run it and save it back into the store.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditTest
{
	/**
	 * Application context shared by the helpers; set before each test, so it is never null inside
	 * a test method.
	 */
	private Application app;

	/**
	 * Runs before every test, so no test sees a store instance cached by an earlier one.
	 */
	@Before
	public void freshStore() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Without this, a static store cached by an earlier test would still be returned by
		// TaskerData.getEditData.
		forgetStores();
	}

	/** what an app restart does to the store: the next use reads the data file again */
	private static void forgetStores() throws Exception
	{
		// Both cached stores are private static fields, so reflection is used: setAccessible opens
		// them and set(null, null) clears the static value. If either field is renamed,
		// getDeclaredField throws NoSuchFieldException and every test fails in setup.
		for (String name : new String[] { "editData", "exeData" }) {
			Field f = TaskerData.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Stores a task named "Morning" in the edit store and returns its id. With no arguments the
	 * task has no actions, which the add tests rely on. The fixed name is the one
	 * noTaskIdAsksForTaskAndNewTaskGetsName later tries to reuse.
	 */
	private int storeTask(TaskAction... actions)
	{
		TaskerData data = TaskerData.getEditData(app);
		Task task = TaskerData.newTask();
		task.setName("Morning");
		for (TaskAction a : actions)
			task.addAction(a);
		data.addTask(task);
		// The id is read after addTask, so it is the value the editor is opened with and the saved
		// task is looked up by.
		return task.getId();
	}

	private TaskEdit open(int taskId)
	{
		// setup() takes the activity through create, start and resume, so its views exist and its
		// listeners are set when this returns.
		return Robolectric.buildActivity(TaskEdit.class, TaskEdit.getIntent(app, taskId)).setup().get();
	}

	private static MacroEditView editor(Activity a)
	{
		// The task being edited lives in this view; tests read its current task to check edits
		// before anything is saved.
		return (MacroEditView) a.findViewById(R.id.macro_edit_view);
	}

	/** picks code in the action picker as the user does: its group, then the action */
	private static int pickInPicker(Activity a, int code)
	{
		// The first click at the group's index switches the grid to that group's entries, whose
		// item ids are action codes. The loop then clicks the position whose id equals code. If no
		// entry matches, no second click happens and the caller's assertEquals on the code fails.
		ActionPickerDialog picker = new ActionPickerDialog(a);
		picker.show();
		int group = ActionSpecs.getGroupIndex(ActionSpecs.getGroup(code));
		picker.codeGrid.performItemClick(null, group, group);
		for (int pos = 0; pos < picker.codeGrid.getAdapter().getCount(); pos++)
			if (picker.codeGrid.getAdapter().getItemId(pos) == code) {
				picker.codeGrid.performItemClick(null, pos, code);
				break;
			}
		// The selected code, which the tests turn into a new TaskAction.
		return picker.getSelected();
	}

	/** taps add and hands back the action as the action editor returns it */
	private static void addAction(Activity a, TaskAction action)
	{
		// Pressing add must start ActionEdit for a result; the next two asserts check the target
		// class and the code it passes.
		a.findViewById(R.id.button_add_action).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActionEdit.class.getName(), started.intent.getComponent().getClassName());
		int index = started.intent.getIntExtra("actioncode", 0);
		// The editor is started with actioncode -9999 for a plain add, and that same value is
		// echoed back as actionindex so TaskEdit files the result accordingly.
		assertEquals(-9999, index);
		// The action travels as createTab(0).toBundle() under the extra name TaskEdit reads.
		// receiveResult then delivers it to the activity's result handling.
		Intent result = new Intent().putExtra("actisss", action.createTab(0).toBundle()).putExtra("actionindex", index);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void addActionsThroughPickerAndSaveIntoStore() throws Exception
	{
		int id = storeTask();
		TaskEdit a = open(id);

		// Example: pickInPicker(a, 548) clicks 548's group, then 548, and returns 548, which the
		// next line checks.
		TaskAction flash = new TaskAction(pickInPicker(a, 548));
		assertEquals(548, flash.getCode());
		flash.setArgString(0, "Hello");
		flash.setArgBool(1, true);
		addAction(a, flash);

		TaskAction wait = new TaskAction(pickInPicker(a, 30));
		assertEquals(30, wait.getCode());
		wait.setArgInt(1, 5);
		wait.setOperator(2);
		wait.setOperands("%Count", "3");
		addAction(a, wait);

		ListView list = (ListView) a.findViewById(R.id.action_list);
		assertEquals(2, list.getAdapter().getCount());

		// Done writes the task into the store and finishes the activity; isFinishing is the sign
		// that the save was accepted.
		a.findViewById(R.id.button_done).performClick();
		assertTrue(a.isFinishing());

		// Clearing the caches forces getEditData to read the data file, so the assertions below
		// see what was written, not the live objects.
		forgetStores();
		Task saved = TaskerData.getEditData(app).getById(id);
		assertEquals(2, saved.getNumActions());
		assertEquals("Hello", saved.getAction(0).getStringArg(0).getValue());
		assertTrue(saved.getAction(0).getBoolArg(1).getValue());
		assertEquals(5, saved.getAction(1).getIntArg(1).getValue());
		assertEquals(2, saved.getAction(1).getOperator());
		assertEquals("%Count", saved.getAction(1).getLhs());
	}

	/**
	 * Down time and event time are both now and meta state is 0; the caller must pass an action
	 * constant such as ACTION_DOWN.
	 */
	private static MotionEvent touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void dragMovesActionAndDropOnBottomRowRemovesIt() throws Exception
	{
		TaskAction first = new TaskAction(548);
		first.setArgString(0, "one");
		TaskAction second = new TaskAction(548);
		second.setArgString(0, "two");
		TaskAction third = new TaskAction(548);
		third.setArgString(0, "three");
		int id = storeTask(first, second, third);
		TaskEdit a = open(id);
		ListView list = (ListView) a.findViewById(R.id.action_list);
		// Lets the pending layout run so the list has child rows with real tops and heights to aim
		// touches at.
		ShadowLooper.idleMainLooper();
		assertTrue(list.getChildCount() >= 3);

		// grab the first row by its right-hand strip and drop it on the second
		float x = list.getWidth() - 5;
		View row0 = list.getChildAt(0);
		View row1 = list.getChildAt(1);
		// x is 5 pixels in from the list's right edge, which the comment above calls the grab
		// strip. Down on row 0 and up on row 1 move "one" below "two", giving two, one, three.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, row0.getTop() + row0.getHeight() / 2f));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, row1.getTop() + row1.getHeight() / 2f));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, row1.getTop() + row1.getHeight() / 2f));
		// This is the editor's live task, so the drag result shows without saving; the same object
		// is checked again after the second drag.
		Task task = editor(a).getCurrentTask();
		assertEquals(3, task.getNumActions());
		assertEquals("two", task.getAction(0).getStringArg(0).getValue());
		assertEquals("one", task.getAction(1).getStringArg(0).getValue());

		// a drop below the list, on the drag row, removes the action
		ShadowLooper.idleMainLooper();
		// Row views are fetched again after relayout, because the first drag reordered the rows.
		row0 = list.getChildAt(0);
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, row0.getTop() + row0.getHeight() / 2f));
		// Up at 10 pixels below the list's height, with no move event, drops "two" off the list.
		// That leaves one, three, as the next asserts show.
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, list.getHeight() + 10));
		assertEquals(2, task.getNumActions());
		assertEquals("one", task.getAction(0).getStringArg(0).getValue());
		assertEquals("three", task.getAction(1).getStringArg(0).getValue());
	}

	/**
	 * Opens a row's item menu by calling the long-click listener directly, with a null view and
	 * the position as id. It finds the entry whose text is the itemId string and clicks it, then
	 * idles so posted work runs.
	 */
	private static void chooseInItemMenu(Activity a, int position, int itemId)
	{
		ListView list = (ListView) a.findViewById(R.id.action_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		RadioDialog menu = (RadioDialog) ShadowDialog.getLatestDialog();
		// The menu is recognised by its title resource; any other latest dialog fails the cast or
		// this assert.
		assertEquals(1335, menu.getTitleRes());
		int index = java.util.Arrays.asList(menu.items).indexOf(ResourceUtils.getString(a, itemId));
		// indexOf gives -1 when the menu has no entry with that text, and the message names the
		// item id.
		assertTrue("menu item " + itemId, index >= 0);
		menu.listView.performItemClick(null, index, index);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void itemMenuCutsPastesAndDisables() throws Exception
	{
		TaskAction first = new TaskAction(548);
		first.setArgString(0, "one");
		TaskAction second = new TaskAction(548);
		second.setArgString(0, "two");
		int id = storeTask(first, second);
		TaskEdit a = open(id);
		Task task = editor(a).getCurrentTask();

		chooseInItemMenu(a, 0, 1410);		// cut
		// After the cut only "two" is left. Pasting before position 0 then puts "one" back in
		// front, and disabling position 1 marks "two".
		assertEquals(1, task.getNumActions());
		chooseInItemMenu(a, 0, 269);		// paste before the first
		assertEquals(2, task.getNumActions());
		assertEquals("one", task.getAction(0).getStringArg(0).getValue());
		chooseInItemMenu(a, 1, 870);		// disable
		assertFalse(task.getAction(1).isEnabled());

		// add from the item menu inserts before the chosen action
		chooseInItemMenu(a, 1, 735);
		// Add from the item menu starts the editor with actioncode -2, and the result echoes -2 as
		// actionindex. The new action lands at position 1: one, between, two.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(-2, started.intent.getIntExtra("actioncode", 0));
		TaskAction inserted = new TaskAction(548);
		inserted.setArgString(0, "between");
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
				.putExtra("actisss", inserted.createTab(0).toBundle()).putExtra("actionindex", -2));
		assertEquals(3, task.getNumActions());
		assertEquals("between", task.getAction(1).getStringArg(0).getValue());

		// edit hands the action itself to the action editor
		ListView list = (ListView) a.findViewById(R.id.action_list);
		// A plain row click starts the editor with the row position as actioncode and the action
		// itself as a bundle under "aci". It is rebuilt here through ActionDataReader to check the
		// content.
		list.performItemClick(null, 1, 1);
		started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, started.intent.getIntExtra("actioncode", -1));
		TaskAction handed = new TaskAction(new ActionDataReader(started.intent.getBundleExtra("aci")));
		assertEquals("between", handed.getStringArg(0).getValue());

		a.findViewById(R.id.button_done).performClick();
		forgetStores();
		// Index 2 is "two", disabled earlier and shifted down one by the insert, so its disabled
		// flag reached the data file.
		assertFalse(TaskerData.getEditData(app).getById(id).getAction(2).isEnabled());
	}

	@Test
	public void propertiesChangeCollisionModeAndStayAwake() throws Exception
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "x");
		int id = storeTask(flash);
		TaskEdit a = open(id);

		// The properties icon opens TaskPropertiesDialog, read back as the latest dialog.
		a.findViewById(R.id.icon_task_properties).performClick();
		TaskPropertiesDialog d = (TaskPropertiesDialog) ShadowDialog.getLatestDialog();
		Spinner collision = (Spinner) d.findViewById(R.id.collision_spinner);
		// Three collision choices; a newly stored task starts at position 0.
		assertEquals(3, collision.getAdapter().getCount());
		assertEquals(0, collision.getSelectedItemPosition());
		collision.setSelection(2);
		((CheckBox) d.findViewById(R.id.stay_awake_checkbox)).setChecked(true);
		d.findViewById(R.id.button_done).performClick();
		// Idles so the dialog's done handling, which copies the choices into the task, has run
		// before the editor's done saves.
		ShadowLooper.idleMainLooper();

		a.findViewById(R.id.button_done).performClick();
		forgetStores();
		Task saved = TaskerData.getEditData(app).getById(id);
		// Spinner position 2 comes back as collision mode 2.
		assertEquals(2, saved.getCollisionMode());
		assertTrue(saved.isStayAwake());

		// the dialog opens on the task's own values
		TaskEdit again = open(id);
		// The second editor opens after forgetStores, so the dialog's values come from the
		// reloaded task.
		again.findViewById(R.id.icon_task_properties).performClick();
		TaskPropertiesDialog d2 = (TaskPropertiesDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, d2.getCollisionPosition());
		assertTrue(d2.isStayAwake());
	}

	@Test
	public void playHandsTheTaskToTheRunner()
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "x");
		TaskEdit a = open(storeTask(flash));
		// Play starts ExecuteService through the application; getNextStartedService would be null
		// if nothing was started.
		a.findViewById(R.id.button_play).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals(ExecuteService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void emptiedStoredTaskIsNotSaved() throws Exception
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "x");
		int id = storeTask(flash);
		TaskEdit a = open(id);
		// Cutting the only action leaves the task empty, and done then refuses to finish. The
		// reload still shows the one stored action, so the empty task was never written.
		chooseInItemMenu(a, 0, 1410);
		a.findViewById(R.id.button_done).performClick();
		assertFalse(a.isFinishing());
		forgetStores();
		assertEquals(1, TaskerData.getEditData(app).getById(id).getNumActions());
	}

	@Test
	public void deletedTaskOpensWithoutATaskAndDoneStays() throws Exception
	{
		// No stored task has this id; the editor still opens, and done does not finish it.
		TaskEdit a = open(424242);
		a.findViewById(R.id.button_done).performClick();
		assertFalse(a.isFinishing());
	}

	@Test
	public void noTaskIdAsksForTaskAndNewTaskGetsName() throws Exception
	{
		storeTask();
		// -1 makes the editor ask for a task first. The select dialog lists the new-task entry at
		// 0 and stored names after it, so items[1] is "Morning".
		TaskEdit a = open(-1);
		RadioDialog select = (RadioDialog) ShadowDialog.getLatestDialog();
		assertEquals(972, select.getTitleRes());
		assertEquals("Morning", select.items[1]);
		select.listView.performItemClick(null, 0, 0);		// "New Task"
		ShadowLooper.idleMainLooper();
		NewTaskDialog name = (NewTaskDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) name.findViewById(R.id.edittext)).setText("Morning");
		name.findViewById(R.id.button_done).performClick();
		ShadowLooper.idleMainLooper();
		// a taken name is refused and the dialog asked again
		assertTrue(ShadowDialog.getLatestDialog() instanceof NewTaskDialog);
		NewTaskDialog again = (NewTaskDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) again.findViewById(R.id.edittext)).setText("Evening");
		again.findViewById(R.id.button_done).performClick();
		ShadowLooper.idleMainLooper();
		// The accepted name goes straight into the editor's current task.
		assertEquals("Evening", editor(a).getCurrentTask().getName());

		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "x");
		// One action is added before saving, because an emptied task is not saved (see
		// emptiedStoredTaskIsNotSaved).
		addAction(a, flash);
		a.findViewById(R.id.button_done).performClick();
		forgetStores();
		assertNotNull(TaskerData.getEditData(app).findByName("Evening"));
	}

	@Test
	public void iconPickedInImageSelectBecomesTheTaskIcon() throws Exception
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "x");
		int id = storeTask(flash);
		TaskEdit a = open(id);
		// The icon view starts ImageSelect for a result. The test then runs that activity itself
		// with the very intent, so it gets the same extras.
		a.findViewById(R.id.icon_macro_icon).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageSelect.class.getName(), started.intent.getComponent().getClassName());

		ImageSelect picker = Robolectric.buildActivity(ImageSelect.class, started.intent).setup().get();
		// The grid is the first child of the picker's content view; position 1 is clicked, and the
		// asserts expect it to give icon_tasker.
		android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		grid.performItemClick(null, 1, 1);
		assertTrue(picker.isFinishing());
		// The picker's own result code and intent are forwarded, so TaskEdit reads the icon the
		// way it would from a real return.
		shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(R.drawable.icon_tasker, editor(a).getCurrentTask().getIcon().getIconResId());

		a.findViewById(R.id.button_done).performClick();
		forgetStores();
		assertEquals(R.drawable.icon_tasker, TaskerData.getEditData(app).getById(id).getIcon().getIconResId());
	}

	@Test
	public void addActionThroughTheActionEditorAndItsPicker() throws Exception
	{
		int id = storeTask();
		TaskEdit a = open(id);
		// Unlike addAction, this test runs the real ActionEdit on the intent TaskEdit started.
		a.findViewById(R.id.button_add_action).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();

		ActionEdit editor = Robolectric.buildActivity(ActionEdit.class, started.intent).setup().get();
		// Idling lets ActionEdit show its picker dialog, which is then read as the latest dialog.
		ShadowLooper.idleMainLooper();
		ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
		int group = ActionSpecs.getGroupIndex(ActionSpecs.getGroup(548));
		picker.codeGrid.performItemClick(null, group, group);
		// Same group-then-code clicks as pickInPicker, but without a break, so every entry with id
		// 548 is clicked.
		for (int pos = 0; pos < picker.codeGrid.getAdapter().getCount(); pos++)
			if (picker.codeGrid.getAdapter().getItemId(pos) == 548)
				picker.codeGrid.performItemClick(null, pos, 548);
		ShadowLooper.idleMainLooper();
		editor.argEdits[0].setText("Hello");
		editor.doneButton.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());
		// The editor's result is handed back unchanged, so the saved action is exactly what
		// ActionEdit built.
		shadowOf(a).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		a.findViewById(R.id.button_done).performClick();
		forgetStores();
		Task saved = TaskerData.getEditData(app).getById(id);
		assertEquals(1, saved.getNumActions());
		assertEquals(548, saved.getAction(0).getCode());
		assertEquals("Hello", saved.getAction(0).getStringArg(0).getValue());
	}
}
