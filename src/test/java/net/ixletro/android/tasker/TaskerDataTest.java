package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The store writes its data file on markDirty and a new instance reads it back; a damaged file
 * leaves an empty store that still works.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerDataTest
{
	@Test
	public void roundTrip()
	{
		Context c = RuntimeEnvironment.getApplication();
		TaskerData data = new TaskerData(c);
		Project project = new Project("Home");
		data.addProject(project);

		Task task = TaskerData.newTask();
		assertTrue(TaskerData.isTemporaryId(task.getId()));
		task.setName("Greet");
		task.setPriority(7);
		data.mergeTask(task);
		assertFalse(TaskerData.isTemporaryId(task.getId()));
		project.addTask(task.getId());
		data.markDirty();

		TaskerData loaded = TaskerData.load(c);
		assertEquals(1, loaded.getProjectCount());
		assertEquals("Home", loaded.getProject(0).getName());
		Task back = loaded.findByName("Greet");
		assertNotNull(back);
		assertEquals(task.getId(), back.getId());
		assertEquals(7, back.getPriority());
		assertTrue(loaded.getProject(0).hasTask(task.getId()));
		assertEquals(task.createTab(0).serialize(0), back.createTab(0).serialize(0));
	}

	@Test
	public void damagedFileGivesEmptyStore()
	{
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(TaskerUtils.writeStringToFile("<obj cls=", new File(c.getFilesDir(), TaskerData.DATA_FILE), false));

		TaskerData loaded = TaskerData.load(c);
		assertEquals(1, loaded.getProjectCount());
		assertEquals(0, loaded.getAll().size());
		assertFalse(loaded.hasName("Greet"));
	}
}
