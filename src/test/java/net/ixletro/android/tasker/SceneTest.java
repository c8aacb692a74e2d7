/*
 * Drives scenes end to end under Robolectric. Tests build DisplayConfig scenes and store them in
 * the edit data, then either open the editor activities or run tasks through ExecuteService that
 * show a SceneActivity, and act on its views. setUp clears TaskerData's static editData and
 * exeData by reflection and starts the service. tearDown resets and destroys the service and
 * destroys the scenes named Panel, Popup, Variable Query and Menu. A task's effect is read from
 * global variables: each task started here ends by setting a done variable to yes, and
 * waitForGlobal spins the main looper until that value appears. Robolectric only records the
 * activities a task starts, so the tests take those intents from the shadow application and build
 * the activities by hand.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Scenes as a user makes and uses them: the scene editor (add, select, move, resize, bind a task,
 * save), the element editor's name check, a scene shown by a task's show-scene action whose button
 * runs its task with %element_name, slider values, a scene element action changing a text, hide
 * and destroy, the dialog actions that hold their task until closed (popup, variable query,
 * menu), and the doodle's paint dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest
{
	private Application app;
	/**
	 * The running ExecuteService, which tasks from runTask and startTask go through.
	 */
	private ServiceController<ExecuteService> service;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Static fields persist between tests in one JVM, so they are set to null to keep one
		// test's stored tasks and scenes out of the next.
		for (String name : new String[] { "editData", "exeData" })
		{
			Field f = TaskerData.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		service = TaskRuns.startService();
	}

	@After
	public void tearDown()
	{
		ExecuteService.reset(app);
		service.destroy();
		// Scenes are destroyed by name, so a scene that a failing test left behind does not reach
		// the next test.
		for (String s : new String[] { "Panel", "Popup", "Variable Query", "Menu" })
			SceneManager.destroy(app, s);
	}

	/**
	 * Runs what is queued on the main looper now without moving the clock; a long press needs
	 * idleFor instead.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * String arguments go to positions 0 upward; callers set int and bool arguments afterwards.
	 */
	private static TaskAction action(int code, String... strings)
	{
		TaskAction a = new TaskAction(code);
		for (int i = 0; i < strings.length; i++)
			a.setArgString(i, strings[i]);
		return a;
	}

	/** a stored task that puts value into the global variable var */
	private int storeTask(String name, String var, String value)
	{
		TaskerData data = TaskerData.getEditData(app);
		Task t = TaskerData.newTask();
		t.setName(name);
		// The value may itself be a variable such as %element_name or %new_val, which is filled in
		// when the task runs.
		t.addAction(action(547, var, value));
		data.addTask(t);
		data.markDirty();
		return t.getId();
	}

	private String global(String name)
	{
		return VariableUtil.getStoredGlobal(app, name);
	}

	/** lets the runner's thread work while the main looper runs, until var has a value */
	private String waitForGlobal(String var) throws InterruptedException
	{
		// Runs up to 200 rounds of idle plus a 20 ms sleep, about 4 s in all, and stops as soon as
		// the variable is non-empty. On timeout it returns the empty or null value, so the
		// caller's assertEquals fails.
		for (int i = 0; i < 200 && (global(var) == null || global(var).length() == 0); i++)
		{
			idle();
			Thread.sleep(20);
		}
		return global(var);
	}

	/**
	 * Gives each runTask call its own variable, %DONE1, %DONE2 and so on, so a value left by an
	 * earlier run cannot end the wait.
	 */
	private int runs = 0;

	/** queues a task of actions that ends by setting done to "yes" */
	private static void startTask(String name, String done, TaskAction... actions)
	{
		Task t = TaskerData.newTask();
		t.setName(name);
		for (TaskAction a : actions)
			t.addAction(a);
		// The marker action is appended last, so its variable is set only when the task reaches
		// its end.
		t.addAction(action(547, done, "yes"));
		ExecuteService.execute(RuntimeEnvironment.getApplication(), t, false);
	}

	private void runTask(TaskAction... actions) throws InterruptedException
	{
		String done = "%DONE" + (++runs);
		// The uptime in the name gives each runner task a different name.
		startTask("Runner" + SystemClock.uptimeMillis(), done, actions);
		assertEquals("yes", waitForGlobal(done));
	}

	private static void touch(View v, int action, float x, float y)
	{
		// Each event is a new MotionEvent with its down time and event time set to now; it is
		// dispatched to the view and then recycled.
		long now = SystemClock.uptimeMillis();
		MotionEvent me = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(me);
		me.recycle();
	}

	private static void drag(View v, float x0, float y0, float x1, float y1)
	{
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Sends two MOVE events, at the midpoint and at the end, then UP at the end. For 25,35 to
		// 65,95 the midpoint is 45,65.
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	/**
	 * Searches the view tree depth first, checking the root before its children, and returns the
	 * first view whose tag equals the given object, or null. The element editor tags its fields
	 * with values such as 0 for the name and ElementEvent.Click for the click spinner.
	 */
	private static View findByTag(View root, Object tag)
	{
		if (tag.equals(root.getTag()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View v = findByTag(((ViewGroup) root).getChildAt(i), tag);
				if (v != null)
					return v;
			}
		return null;
	}

	/**
	 * A scene must be stored under its name before an editor or a show action looks it up.
	 */
	private void storeScene(DisplayConfig scene)
	{
		TaskerData data = TaskerData.getEditData(app);
		data.putScene(scene);
		data.markDirty();
	}

	// ------------------------------------------------------------------ the editor

	@Test
	public void editorAddsMovesResizesBindsAndSaves() throws Exception
	{
		// Only the task's id matters here, compared later with the button's click binding.
		int taskId = storeTask("Clicked", "%CLICKED", "%element_name");
		DisplayConfig empty = new DisplayConfig();
		empty.setName("Panel");
		storeScene(empty);

		SceneEdit ed = Robolectric.buildActivity(SceneEdit.class,
				new Intent(app, SceneEdit.class).putExtra(Tasker.EXTRA_SCENE_NAME, "Panel")).setup().visible().get();
		idle();
		assertTrue("an unsized scene takes the editor's space", ed.scene.getWidth() > 100 && ed.scene.getHeight() > 100);

		// a long press on empty space offers the element types; a button is picked
		touch(ed.elementLayout, MotionEvent.ACTION_DOWN, 20, 30);
		// Holding the clock for a second with no UP event turns the DOWN into a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		RadioDialog add = (RadioDialog) ShadowDialog.getLatestDialog();
		// The list position is the element type's ordinal.
		add.listView.performItemClick(null, ElementType.BUTTON.ordinal(), 0);
		idle();

		// the element editor: name it, bind its click to the task, done
		ShadowActivity.IntentForResult forResult = shadowOf(ed).getNextStartedActivityForResult();
		// The editor asks for a result, so the test builds the element editor from that intent and
		// later passes its result back.
		assertEquals(SceneEditElement.class.getName(), forResult.intent.getComponent().getClassName());
		SceneEditElement el = Robolectric.buildActivity(SceneEditElement.class, forResult.intent).setup().get();
		((EditText) findByTag(el.findViewById(R.id.tab_content), 0)).setText("Go");
		assertTrue(el.changeTab(0, SceneEditElement.TAB_EVENTS));
		Spinner click = (Spinner) findByTag(el.findViewById(R.id.tab_content), ElementEvent.Click);
		// Choosing item 1 of the click spinner binds the click to the task stored above, as
		// getTaskId confirms below.
		click.setSelection(1);
		idle();
		el.findViewById(R.id.button_done).performClick();
		assertTrue(el.isFinishing());
		// Robolectric does not carry results between activities, so the element editor's result
		// intent is handed to the scene editor here.
		shadowOf(ed).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(el).getResultIntent());
		idle();

		assertEquals(1, ed.scene.getElementCount());
		TaskElement button = ed.scene.getElement(0);
		assertEquals("Go", button.getFirstName());
		// The new button sits where the long press was, at 20,30.
		assertEquals(20, button.getX());
		assertEquals(30, button.getY());
		assertEquals(taskId, button.getTaskId(ElementEvent.Click));
		assertNotNull(button.getView().getParent());

		// move mode: drag the selected button by 40,60
		int w = button.getWidth();
		ed.findViewById(R.id.button_mode).performClick();
		((RadioDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, EditMode.MOVE.ordinal(), 0);
		idle();
		// The drag starts inside the button at 25,35 and ends at 65,95, a shift of 40,60, so the
		// button moves from 20,30 to 60,90.
		drag(ed.elementLayout, 25, 35, 65, 95);
		assertEquals(60, button.getX());
		assertEquals(90, button.getY());

		// resize mode: drag makes it 30 wider and 20 taller
		int h = button.getHeight();
		ed.findViewById(R.id.button_mode).performClick();
		((RadioDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, EditMode.RESIZE.ordinal(), 0);
		idle();
		// Going from 65,95 to 95,115 is 30 across and 20 down, which is added to the width and
		// height; the position stays 60,90, as the saved X shows.
		drag(ed.elementLayout, 65, 95, 95, 115);
		assertEquals(w + 30, button.getWidth());
		assertEquals(h + 20, button.getHeight());

		// save: the store has the scene with the placed, bound button
		ed.findViewById(R.id.button_done).performClick();
		assertTrue(ed.isFinishing());
		// load reads the stored data, so the scene is checked as it was saved, not as the editor
		// holds it.
		DisplayConfig saved = TaskerData.load(app).getNamedItem("Panel");
		TaskElement stored = saved.getElement("Go");
		assertNotNull(stored);
		assertEquals(60, stored.getX());
		assertEquals(w + 30, stored.getWidth());
		assertEquals(taskId, stored.getTaskId(ElementEvent.Click));
	}

	@Test
	public void editorMenuDeletesAndClearAllEmptiesTheScene() throws Exception
	{
		DisplayConfig scene = new DisplayConfig();
		scene.setName("Panel");
		scene.setSize(300, 400);
		for (String n : new String[] { "A", "B" })
		{
			TaskElement e = TaskElement.create(app, ElementType.TEXT);
			e.setName(n);
			// A spans 10,10 to 110,60 and B spans 10,200 to 110,250, in scene units.
			e.setBounds(new android.graphics.Rect(10, n.equals("A") ? 10 : 200, 110, n.equals("A") ? 60 : 250));
			scene.addElement(e);
		}
		storeScene(scene);
		SceneEdit ed = Robolectric.buildActivity(SceneEdit.class,
				new Intent(app, SceneEdit.class).putExtra(Tasker.EXTRA_SCENE_NAME, "Panel")).setup().visible().get();
		idle();
		// The editor may scale the scene, so touch points are scene points times getScale: 20,20
		// then lies inside A.
		double s = ed.scene.getScale();

		// tap selects A; a long press on it opens its menu; delete, yes
		int ax = (int) (20 * s), ay = (int) (20 * s);
		touch(ed.elementLayout, MotionEvent.ACTION_DOWN, ax, ay);
		touch(ed.elementLayout, MotionEvent.ACTION_UP, ax, ay);
		assertEquals(0, ed.selectedIndex);
		touch(ed.elementLayout, MotionEvent.ACTION_DOWN, ax, ay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the finger lifts after the long press: that is no tap, A stays selected
		touch(ed.elementLayout, MotionEvent.ACTION_UP, ax, ay);
		assertEquals(0, ed.selectedIndex);
		RadioDialog menu = (RadioDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the element's menu deletes it and asks for confirmation, which the done button
		// gives.
		menu.listView.performItemClick(null, 1, 0);
		idle();
		((SelectionDialog) ShadowDialog.getLatestDialog()).doneButton.performClick();
		idle();
		assertEquals(1, ed.scene.getElementCount());
		assertEquals("B", ed.scene.getElement(0).getFirstName());
		// Deleting clears the selection to -1, and B, now alone, is at index 0.
		assertEquals(-1, ed.selectedIndex);

		// clear all: No keeps, Yes empties
		ed.findViewById(R.id.button_clear).performClick();
		((SelectionDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
		idle();
		assertEquals(1, ed.scene.getElementCount());
		ed.findViewById(R.id.button_clear).performClick();
		((SelectionDialog) ShadowDialog.getLatestDialog()).doneButton.performClick();
		idle();
		assertEquals(0, ed.scene.getElementCount());
		// Clear all removes the views from the layout as well as the elements from the scene.
		assertEquals(0, ed.elementLayout.getChildCount());
	}

	@Test
	public void editorOpensASceneWithAMapAgainAfterClosing() throws Exception
	{
		DisplayConfig scene = new DisplayConfig();
		scene.setName("Panel");
		scene.setSize(300, 400);
		TaskElement map = TaskElement.create(app, ElementType.MAP);
		map.setName("Map");
		map.setBounds(new android.graphics.Rect(10, 10, 200, 200));
		scene.addElement(map);
		storeScene(scene);
		Intent open = new Intent(app, SceneEdit.class).putExtra(Tasker.EXTRA_SCENE_NAME, "Panel");
		ActivityController<SceneEdit> first = Robolectric.buildActivity(SceneEdit.class, open).setup().visible();
		idle();
		// Cancel plus the full pause, stop and destroy cycle closes the first editor before a
		// second one opens the same scene.
		first.get().findViewById(R.id.button_cancel).performClick();
		first.pause().stop().destroy();

		SceneEdit again = Robolectric.buildActivity(SceneEdit.class, open).setup().visible().get();
		idle();
		View mapView = again.scene.getElement("Map").getView();
		// The map's view must now hang from the new editor's layout.
		assertEquals(again.elementLayout, mapView.getParent());
		// with no coordinate stored the map keeps its own centre, and a tap on it works
		touch(mapView, MotionEvent.ACTION_DOWN, 50, 50);
		touch(mapView, MotionEvent.ACTION_UP, 50, 50);
		// The test passes if these touches and the idle throw nothing.
		idle();
	}

	@Test
	public void elementEditorRefusesAMissingOrTakenName()
	{
		TaskElement e = TaskElement.create(app, ElementType.BUTTON);
		e.setName("Go");
		// The element goes in as the serialized form of its first tab; the extra list holds names
		// the editor must refuse.
		Intent i = new Intent(app, SceneEditElement.class)
				.putExtra(SceneEditElement.EXTRA_ELEMENT, e.createTab(0).serialize(0))
				.putStringArrayListExtra(SceneEditElement.EXTRA_OTHER_NAMES, new java.util.ArrayList<String>(java.util.Arrays.asList("Stop")));
		SceneEditElement el = Robolectric.buildActivity(SceneEditElement.class, i).setup().get();
		EditText name = (EditText) findByTag(el.findViewById(R.id.tab_content), 0);

		// With an empty name, done does not finish the editor.
		name.setText("");
		el.findViewById(R.id.button_done).performClick();
		assertFalse(el.isFinishing());
		// Stop is in the list of other names, so it is refused as well.
		name.setText("Stop");
		el.findViewById(R.id.button_done).performClick();
		assertFalse(el.isFinishing());
		name.setText("Start");
		el.findViewById(R.id.button_done).performClick();
		assertTrue(el.isFinishing());
		// The result carries the element packed the same way, and fromPacked reads it back.
		TaskElement back = TaskElement.fromPacked(new ActionDataReader(shadowOf(el).getResultIntent().getStringExtra(SceneEditElement.EXTRA_ELEMENT)));
		assertEquals("Start", back.getFirstName());
	}

	@Test
	public void elementEditorBuildsListItemsWithActions()
	{
		TaskElement e = TaskElement.create(app, ElementType.LIST);
		e.setName("Menu");
		Intent i = new Intent(app, SceneEditElement.class).putExtra(SceneEditElement.EXTRA_ELEMENT, e.createTab(0).serialize(0));
		SceneEditElement el = Robolectric.buildActivity(SceneEditElement.class, i).setup().get();
		assertTrue(el.changeTab(0, SceneEditElement.TAB_ITEMS));
		assertEquals(View.VISIBLE, el.findViewById(R.id.items_pane).getVisibility());

		((EditText) el.findViewById(R.id.item_new)).setText("Tea");
		// Adding the text from the new-item field gives the list one entry.
		el.findViewById(R.id.button_item_add).performClick();
		assertEquals(1, el.itemList.getAdapter().getCount());

		// the item's action button opens the action editor; its answer becomes the item's action,
		// and a perform-task action names the item after the task
		new SceneEditElementActionListener(el).onItemAction(0, ActionType.Action);
		ShadowActivity.IntentForResult edit = shadowOf(el).getNextStartedActivityForResult();
		assertEquals(ActionEdit.class.getName(), edit.intent.getComponent().getClassName());
		TaskAction perform = action(130, "Brew");
		// The action editor's answer is the action's first tab as a bundle under the key actisss,
		// and the list editor puts it on item 0.
		shadowOf(el).receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().putExtra("actisss", perform.createTab(0).toBundle()));

		el.findViewById(R.id.button_done).performClick();
		ListElement back = (ListElement) TaskElement.fromPacked(new ActionDataReader(shadowOf(el).getResultIntent().getStringExtra(SceneEditElement.EXTRA_ELEMENT)));
		// The item is named after the action's first argument, Brew.
		assertEquals("Brew", back.getItem(0).getName());
		assertTrue(back.getItem(0).hasAction());
		assertEquals(130, back.getItem(0).getAction().getCode());
	}

	// ------------------------------------------------------------------ showing a scene

	private SceneActivity showPanel(int clickTask, int sliderTask) throws Exception
	{
		// Stores a 300 by 400 scene named Panel: button Go at 10,10 to 150,60 bound to clickTask,
		// text Label at 10,80 to 250,130 reading before, and slider Level bound to sliderTask.
		// Tests that need no task pass -1.
		DisplayConfig scene = new DisplayConfig();
		scene.setName("Panel");
		scene.setSize(300, 400);
		TaskElement go = TaskElement.create(app, ElementType.BUTTON);
		go.setName("Go");
		go.setBounds(new android.graphics.Rect(10, 10, 150, 60));
		go.setTaskAt(0, clickTask);
		scene.addElement(go);
		TaskElement label = TaskElement.create(app, ElementType.TEXT);
		label.setName("Label");
		label.setBounds(new android.graphics.Rect(10, 80, 250, 130));
		((BaseTextElement) label).setText("before");
		scene.addElement(label);
		SliderElement level = (SliderElement) TaskElement.create(app, ElementType.SLIDER);
		level.setName("Level");
		level.setBounds(new android.graphics.Rect(10, 150, 250, 200));
		level.setValue(2, 0);
		level.setValue(3, 100);
		level.setTaskAt(0, sliderTask);
		scene.addElement(level);
		storeScene(scene);

		// A task shows the scene; the activity it starts is recorded, then built and made visible
		// here so its views exist.
		runTask(action(47, "Panel"));
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), shown.getComponent().getClassName());
		SceneActivity act = Robolectric.buildActivity(SceneActivity.class, shown).setup().visible().get();
		idle();
		return act;
	}

	@Test
	public void shownSceneRunsTheButtonTaskWithElementName() throws Exception
	{
		int click = storeTask("Clicked", "%CLICKED", "%element_name");
		int slid = storeTask("Slid", "%LEVEL", "%new_val");
		SceneActivity act = showPanel(click, slid);
		DisplayConfig scene = SceneManager.getScene("Panel");
		assertNotNull(scene);

		TaskElement go = scene.getElement("Go");
		// The button's view lives inside the activity's scene view.
		assertEquals(act.sceneView, go.getView().getParent());
		go.getView().performClick();
		// The click runs the bound task, which stores %element_name, here the button's name Go.
		assertEquals("Go", waitForGlobal("%CLICKED"));

		// the slider, moved by the user, gives its new value to its task
		SeekBar bar = ((SliderElement) scene.getElement("Level")).getSeekBar();
		// The listener is called by hand in the order a user's drag would call it: start, change
		// from the user, stop. The task stores %new_val, so 7 reaches %LEVEL.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(7);
		l.onProgressChanged(bar, 7, true);
		l.onStopTrackingTouch(bar);
		assertEquals("7", waitForGlobal("%LEVEL"));
	}

	@Test
	public void sceneActionsChangeTextHideAndDestroy() throws Exception
	{
		SceneActivity act = showPanel(-1, -1);
		DisplayConfig scene = SceneManager.getScene("Panel");

		TaskAction text = action(51, "Panel", "Label");
		// In replace mode with the text after, both the element's stored text and its TextView
		// read after.
		text.setArgInt(2, TextAppendMode.ReplaceExisting.ordinal());
		text.setArgString(3, "after");
		runTask(text);
		assertEquals("after", ((BaseTextElement) scene.getElement("Label")).getText2());
		assertEquals("after", ((android.widget.TextView) scene.getElement("Label").getView()).getText().toString());

		// position, size and visibility of an element
		TaskElement label = scene.getElement("Label");
		TaskAction move = action(57, "Panel", "Label");
		// The orientation matches the scene's own; X 20, Y 300, width 100 and height 40 are given
		// in scene units.
		move.setArgInt(2, scene.getOrientation().ordinal());
		move.setArgInt(3, 20);
		move.setArgInt(4, 300);
		TaskAction size = action(58, "Panel", "Label");
		size.setArgInt(2, scene.getOrientation().ordinal());
		size.setArgInt(3, 100);
		size.setArgInt(4, 40);
		TaskAction hideIt = action(65, "Panel", "Label");
		// With argument 2 false, the element's view becomes GONE.
		hideIt.setArgBool(2, false);
		runTask(move, size, hideIt);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) label.getView().getLayoutParams();
		// Stored values are scaled, so they are divided by getScale and compared within 1 to allow
		// for rounding; the layout margin holds the scaled X.
		assertEquals(20, label.getX() / label.getScale(), 1.0);
		assertEquals(300, label.getY() / label.getScale(), 1.0);
		assertEquals(label.getX(), lp.leftMargin);
		assertEquals(100, label.getWidth() / label.getScale(), 1.0);
		assertEquals(View.GONE, label.getView().getVisibility());

		// show scene with arg 5 unchecked holds its task while the scene is there
		TaskAction showAndWait = action(47, "Panel");
		showAndWait.setArgBool(5, false);
		// startTask does not wait, so %SHOWN stays empty for as long as the scene holds the task.
		startTask("Shows", "%SHOWN", showAndWait);

		// hide closes the window and keeps the scene; destroy forgets it
		runTask(action(48, "Panel"));
		idle();
		assertTrue(act.isFinishing());
		assertNotNull(SceneManager.getScene("Panel"));
		assertEquals("", global("%SHOWN"));
		// Destroying the scene removes it and lets the held task finish, which sets %SHOWN.
		runTask(action(49, "Panel"));
		assertNull(SceneManager.getScene("Panel"));
		assertEquals("yes", waitForGlobal("%SHOWN"));
	}

	@Test
	public void sceneActionsFailOnMissingScenesAndWrongElements() throws Exception
	{
		SceneActions actions = new SceneActions(app);
		// run is called directly with an empty Bundle for locals; showing or hiding an unknown
		// scene returns Err.
		assertEquals(ActionResult.Err, actions.run(action(47, "Nowhere"), new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(48, "Nowhere"), new android.os.Bundle()));
		showPanel(-1, -1);
		TaskAction onButton = action(50, "Panel", "Label");
		// An action aimed at the text element with argument 2 set to 3 returns Err, as does one
		// that names an element the scene lacks.
		onButton.setArgInt(2, 3);
		assertEquals(ActionResult.Err, actions.run(onButton, new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(51, "Panel", "Nothing"), new android.os.Bundle()));
	}

	@Test
	public void elementActionsRestyleAndTestElementsOfAShownScene() throws Exception
	{
		showPanel(-1, -1);
		DisplayConfig scene = SceneManager.getScene("Panel");
		TaskElement label = scene.getElement("Label");
		android.widget.TextView view = (android.widget.TextView) label.getView();
		// Kept to compare with the size after the text-size action.
		float sizeBefore = view.getTextSize();

		TaskAction colour = action(54, "Panel", "Label", "#FF0000");
		TaskAction size = action(71, "Panel", "Label");
		size.setArgInt(2, 40);
		TaskAction back = action(55, "Panel", "Label", "#00FF00", "#00FF00");
		TaskAction border = action(56, "Panel", "Label", "", "#0000FF");
		border.setArgInt(2, 3);
		// Level's value goes into %lev, and the action after it copies that into %LEVEL, which
		// global() can read.
		TaskAction value = action(195, "Panel", "Level", "", "%lev");
		value.setArgInt(2, ElementProperty.Value.ordinal());
		TaskAction where = action(195, "Panel", "Label", "", "%WHERE");
		where.setArgInt(2, ElementProperty.Position.ordinal());
		TaskAction status = action(194, "Panel", "", "%STATUS");
		runTask(colour, size, back, border, value, action(547, "%LEVEL", "%lev"), where, status);

		assertEquals(0xFFFF0000, view.getCurrentTextColor());
		assertTrue(view.getTextSize() > sizeBefore);
		assertEquals(3, label.getBackgroundStyle().getStrokeWidth());
		assertNotNull(view.getBackground());
		assertEquals("0", global("%LEVEL"));
		// Label was placed at 10,80, and its position comes back as "10,80".
		assertEquals("10,80", global("%WHERE"));
		// Asked with no element name, the scene's status reads visible while it is shown.
		assertEquals("visible", global("%STATUS"));
	}

	@Test
	public void mapActionsAddDeleteMarkersAndZoom() throws Exception
	{
		DisplayConfig scene = new DisplayConfig();
		scene.setName("Panel");
		scene.setSize(300, 400);
		MapElement map = (MapElement) TaskElement.create(app, ElementType.MAP);
		map.setName("Map");
		map.setBounds(new android.graphics.Rect(0, 0, 300, 300));
		scene.addElement(map);
		storeScene(scene);
		runTask(action(47, "Panel"));
		Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
		idle();
		// The element is fetched again from SceneManager after showing, and the markers are
		// checked on that object.
		map = (MapElement) SceneManager.getScene("Panel").getElement("Map");

		TaskAction zoom = action(64, "Panel", "Map", "", "5");
		zoom.setArgInt(2, MapAction.SetZoom.ordinal());
		// Markers A at 10,20 and B at 30,40 are added, the zoom is set to 5, then A is deleted by
		// its label; B remains and param 2 holds 5.
		runTask(action(60, "Panel", "Map", "10,20", "A"), action(60, "Panel", "Map", "30,40", "B"), zoom,
				action(63, "Panel", "Map", "", "A"));
		assertFalse(map.hasMarker("A"));
		assertTrue(map.isMarkerAt("30,40"));
		assertEquals(5, map.getParamValue(2));

		// a second marker on the same point and deleting a missing one fail; no point nor label deletes all
		SceneActions actions = new SceneActions(app);
		assertEquals(ActionResult.Err, actions.run(action(60, "Panel", "Map", "30,40", "C"), new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(63, "Panel", "Map", "10,20"), new android.os.Bundle()));
		assertEquals(ActionResult.OK, actions.run(action(63, "Panel", "Map"), new android.os.Bundle()));
		assertFalse(map.isMarkerAt("30,40"));
	}

	@Test
	public void elementActionsFailOnTheWrongKindOfElement() throws Exception
	{
		showPanel(-1, -1);
		SceneActions actions = new SceneActions(app);
		// A text colour on the slider and a marker on the text element both return Err.
		assertEquals(ActionResult.Err, actions.run(action(54, "Panel", "Level", "#FF0000"), new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(66, "Panel", "Label"), new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(60, "Panel", "Label", "1,2"), new android.os.Bundle()));
		assertEquals(ActionResult.Err, actions.run(action(195, "Panel", "Nothing", "", "%x"), new android.os.Bundle()));
		android.os.Bundle locals = new android.os.Bundle();
		// The status of a scene that was never created is OK, not an error, and writes uncreated
		// into the locals bundle.
		assertEquals(ActionResult.OK, actions.run(action(194, "Nowhere", "", "%state"), locals));
		assertEquals("uncreated", locals.getString("%state"));
	}

	// ------------------------------------------------------------------ dialog actions

	/** the start of the scene activity that a task has started, waiting up to 4 s for it */
	private Intent nextStart() throws InterruptedException
	{
		// Uses the same 200 rounds of 20 ms as waitForGlobal; getNextStartedActivity removes the
		// intent it returns, so it is taken only once.
		Intent shown = null;
		for (int i = 0; i < 200 && shown == null; i++)
		{
			idle();
			shown = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("no scene shown", shown);
		return shown;
	}

	/**
	 * Returns the controller rather than the activity, so a test can destroy it later.
	 */
	private static ActivityController<SceneActivity> show(Intent start)
	{
		ActivityController<SceneActivity> act = Robolectric.buildActivity(SceneActivity.class, start).setup().visible();
		idle();
		return act;
	}

	private SceneActivity nextScene() throws InterruptedException
	{
		return show(nextStart()).get();
	}

	private static View elementView(SceneActivity act, String element)
	{
		// Looks the element up through SceneManager by the activity's scene name, which reaches
		// dialog scenes whose layout the test did not build.
		return SceneManager.getScene(act.sceneName).getElement(element).getView();
	}

	@Test
	public void popupHoldsItsTaskAndItsGroupUntilClosed() throws Exception
	{
		startTask("First", "%FIRST", action(550, "Note", "Hello there"));
		ActivityController<SceneActivity> firstShown = show(nextStart());
		SceneActivity first = firstShown.get();
		// The popup's Text1 shows the action's second argument.
		assertEquals("Hello there", ((android.widget.TextView) elementView(first, "Text1")).getText().toString());
		startTask("Second", "%SECOND", action(550, "Note", "Second note"));
		// After 600 ms and an idle, the first task is still held and the second popup has not been
		// started.
		Thread.sleep(600);
		idle();
		assertEquals("", global("%FIRST"));
		assertNull("the second popup waits for the first", shadowOf(app).getNextStartedActivity());

		// a tap on the text closes the popup: the first task goes on, the second shows its popup.
		// The first's activity goes only after that: the second waits for its own popup to close.
		elementView(first, "Text1").performClick();
		assertEquals("yes", waitForGlobal("%FIRST"));
		Intent secondStart = nextStart();
		// The first popup's activity is destroyed only now, and %SECOND stays empty after it, so
		// this does not end the second task.
		firstShown.destroy();
		Thread.sleep(600);
		idle();
		assertEquals("", global("%SECOND"));
		SceneActivity second = show(secondStart).get();
		assertEquals("Second note", ((android.widget.TextView) elementView(second, "Text1")).getText().toString());
		Thread.sleep(600);
		idle();
		assertEquals("", global("%SECOND"));
		elementView(second, "Text1").performClick();
		assertEquals("yes", waitForGlobal("%SECOND"));
	}

	@Test
	public void variableQueryPutsTheAcceptedTextInItsVariable() throws Exception
	{
		TaskAction query = action(595, "Your name?", "%name");
		// %name is set to nobody first so a cancelled query leaves a known value, and the answer
		// is then copied into %NAME.
		startTask("Ask", "%ASKED", action(547, "%name", "nobody"), query, action(547, "%NAME", "%name"));
		SceneActivity act = nextScene();
		((EditText) elementView(act, "TextEdit1")).setText("Ada");
		elementView(act, "Accept").performClick();
		assertEquals("yes", waitForGlobal("%ASKED"));
		assertEquals("Ada", global("%NAME"));

		// cancel leaves the variable as it was
		startTask("Ask again", "%ASKED2", action(547, "%name", "nobody"), query, action(547, "%NAME2", "%name"));
		act = nextScene();
		((EditText) elementView(act, "TextEdit1")).setText("Bob");
		elementView(act, "Cancel").performClick();
		assertEquals("yes", waitForGlobal("%ASKED2"));
		assertEquals("nobody", global("%NAME2"));
	}

	@Test
	public void customLockOrQuerySceneWithoutItsAcceptButtonIsRefused()
	{
		DisplayConfig lock = DialogFactory.createLockDialog(app);
		// validateScene returns null for the factory's lock scene and non-null once AcceptButton
		// is removed; the query scene depends on its Accept element in the same way.
		assertNull(ActionSpecs.validateScene(app.getResources(), 15, 6, lock));
		lock.removeElement("AcceptButton");
		assertNotNull(ActionSpecs.validateScene(app.getResources(), 15, 6, lock));
		DisplayConfig query = DialogFactory.createVariableQueryDialog(app);
		assertNull(ActionSpecs.validateScene(app.getResources(), 436, 4, query));
		query.removeElement("Accept");
		assertNotNull(ActionSpecs.validateScene(app.getResources(), 436, 4, query));
	}

	@Test
	public void menuShowsItsItemsAndATappedItemActs() throws Exception
	{
		TaskAction menu = action(551, "Drinks");
		java.util.List<ListItem> items = new java.util.ArrayList<ListItem>();
		items.add(new ListItem("Tea", null, action(547, "%DRINK", "tea")));
		items.add(new ListItem("Coffee", null, action(547, "%DRINK", "coffee")));
		// The items go into the action as extras, each with its own action that sets %DRINK.
		menu.setExtraItems(items);
		startTask("Order", "%ORDERED", menu);
		SceneActivity act = nextScene();
		android.widget.GridView list = (android.widget.GridView) elementView(act, "Menu");
		// The grid must be laid out with a size, with one child per item.
		assertTrue(list.getWidth() > 0 && list.getHeight() > 0);
		assertEquals(2, list.getChildCount());
		// Tapping the second child runs Coffee's action, so %DRINK is coffee once the task ends.
		list.getChildAt(1).performClick();
		assertEquals("yes", waitForGlobal("%ORDERED"));
		assertEquals("coffee", global("%DRINK"));
	}

	// ------------------------------------------------------------------ painting a doodle

	@Test
	public void paintDialogDrawsAndSavesTheDoodle()
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DoodleElement doodle = (DoodleElement) TaskElement.create(host, ElementType.DOODLE);
		doodle.setBounds(new android.graphics.Rect(0, 0, 120, 80));
		PaintDialog paint = new PaintDialog(host, doodle);
		paint.show();
		idle();

		// OK stays disabled until something has been drawn.
		assertFalse(paint.okButton.isEnabled());
		drag(paint.canvas, 10, 10, 60, 40);
		assertTrue(paint.okButton.isEnabled());
		// undo, then redo brings the stroke back
		paint.undoButton.performClick();
		assertFalse(paint.canvas.canUndo());
		paint.redoButton.performClick();
		// Redo puts the stroke back, so undo becomes possible again.
		assertTrue(paint.canvas.canUndo());

		// the eraser swatch locks undo and widens the stroke by 4
		paint.widthEdit.setText("6");
		paint.swatches[0].performClick();
		assertFalse(paint.undoButton.isEnabled());
		// With width 6 typed and swatch 0 picked, the stroke is 6 plus 4, which is 10.
		assertEquals(10f, paint.canvas.getPaint().getStrokeWidth(), 0f);
		paint.swatches[2].performClick();
		// Picking swatch 2 turns undo back on.
		assertTrue(paint.undoButton.isEnabled());

		// OK asks for confirmation; once done is pressed, the doodle is saved to the file its top
		// view names, which must exist and be non-empty.
		paint.okButton.performClick();
		((SelectionDialog) ShadowDialog.getLatestDialog()).doneButton.performClick();
		idle();
		File saved = new File(doodle.getTopView().getFileName());
		assertTrue(saved.exists() && saved.length() > 0);
	}
}
