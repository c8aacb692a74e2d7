/*
 * Runs TaskSelect against an edit store reset for each test. The store holds two tasks added as
 * "Zulu" then "Alpha" in project 0. The activity shows a dialog listing a new-task entry first,
 * then the stored tasks. Picking an entry finishes the activity with the task's name as its
 * result. The count of 3 and "Alpha" at position 1 show the tasks are listed by name, not in the
 * order they were added.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The task picker: picks a stored task, or makes a new one through the "New Task" entry.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSelectTest
{
	private TaskerData data;

	@Before
	public void setUp() throws Exception
	{
		// Clears the cached edit store so getEditData builds a new one for this test.
		Field f = TaskerData.class.getDeclaredField("editData");
		f.setAccessible(true);
		f.set(null, null);
		data = TaskerData.getEditData(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "Zulu", "Alpha" })
		{
			Task t = TaskerData.newTask();
			data.addTask(t);
			// The name is set after addTask, filing the task in project 0.
			data.setTaskName(t, name, 0);
		}
	}

	private static void pick(int pos)
	{
		// Items are clicked in the latest dialog's content list, then the main looper idles so the
		// click's posted work runs.
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		lv.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void picksAStoredTaskByName()
	{
		Activity a = Robolectric.buildActivity(TaskSelect.class).setup().get();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		// Three entries: the new-task entry plus the two stored tasks.
		assertEquals(3, lv.getAdapter().getCount());
		pick(1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Alpha", shadowOf(a).getResultIntent().getStringExtra(TaskSelect.EXTRA_TASK_NAME));
	}

	@Test
	public void newTaskEntryMakesTheTaskFirst()
	{
		Activity a = Robolectric.buildActivity(TaskSelect.class).setup().get();
		// Position 0 is the new-task entry, which shows NewTaskDialog instead of finishing.
		pick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof NewTaskDialog);
		((EditText) d.findViewById(R.id.edittext)).setText("Bravo");
		d.findViewById(R.id.button_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Bravo", shadowOf(a).getResultIntent().getStringExtra(TaskSelect.EXTRA_TASK_NAME));
		// The new task is added to the store and filed in project 0 as well as named in the
		// result.
		assertTrue(data.getProject(0).hasTask(data.findByName("Bravo").getId()));
	}
}
