/*
 * Builds store contents either through the model classes or as raw file text made with
 * ActionDataReader, then reads them back with TaskerData.load. Items are compared through text, so
 * one equality covers every field the serializer writes. The version tests write files whose root,
 * task or action node carries a higher version number and check that nothing of them is added. The
 * conversion tests write older action versions and read the converted args back through describe.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Security;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The store writes its data file on markDirty and a new instance reads it back equal; a damaged
 * or missing file leaves an empty store that still works; parts of a newer version are refused
 * and older forms are converted as they are read.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerDataTest
{
	/**
	 * Serialized text of an item at indent 0; two items with equal text hold the same stored
	 * fields.
	 */
	private static String text(TabFactory item)
	{
		return item.createTab(0).serialize(0);
	}

	@Test
	public void roundTrip()
	{
		Context c = RuntimeEnvironment.getApplication();
		TaskerData data = new TaskerData(c);
		Project project = new Project("Home");
		project.setTaskSort(AlphaMode.Alpha);
		data.addProject(project);

		Task task = TaskerData.newTask();
		assertTrue(TaskerData.isTemporaryId(task.getId()));
		task.setPriority(7);
		ImageArgIcon icon = new ImageArgIcon();
		icon.setPackageAndIconName("com.example.pack", "star");
		task.setIcon(icon);
		TaskAction set = new TaskAction(547);
		set.setArgString(0, "%Greeting");
		set.setArgString(1, "Hello");
		set.setLabel("greet");
		task.addAction(set);
		TaskAction flash = new TaskAction(548);
		// The text holds markup characters and quotes, so the round trip also covers text that
		// needs escaping.
		flash.setArgString(0, "%Greeting <world> & \"all\"");
		flash.setArgBool(1, true);
		flash.setOperator(2);
		flash.setOperands("%Greeting", "Hello");
		task.addAction(flash);
		TaskAction app = new TaskAction(20);
		app.setArgStrings(0, "com.example", "com.example.Main", "Example");
		app.setEnabled(false);
		task.addAction(app);
		// the device's provider of the cipher that encrypted arguments use
		Security.addProvider(new BouncyCastleProvider());
		// After loading, action 3's arg 1 must again read "1234", so it round-trips through
		// whatever the provider added above supports.
		TaskAction lock = new TaskAction(15);
		lock.setArgString(1, "1234");
		task.addAction(lock);
		data.mergeTask(task);
		assertFalse(TaskerData.isTemporaryId(task.getId()));
		assertEquals(0, data.setTaskName(task, "Greet", 0));
		VariableUtil.store(c, "%Greeting", "Hello");

		TaskerProfile profile = new TaskerProfile(c, 1);
		profile.setName("Mornings");
		TimeRange time = new TimeRange();
		time.setFrom(7, 30);
		time.setTo(9, 0);
		profile.putTask(time);
		DayState days = new DayState();
		// A raw HashSet of the ints 2 to 6 as the days.
		days.setDays(null, new HashSet(Arrays.asList(2, 3, 4, 5, 6)), null);
		profile.putTask(days);
		profile.setTaskId(0, task.getId());
		data.addProfile(profile);
		project.addProfile(profile.getId());

		DisplayConfig scene = new DisplayConfig();
		scene.setWidth(300);
		scene.setHeight(200);
		TextElement label = new TextElement();
		label.setName("Label");
		label.setText("%Greeting");
		label.setX(10);
		label.setWidth(280);
		scene.addElement(label);
		RectElement box = new RectElement();
		box.setName("Box");
		box.setHeight(40);
		scene.addElement(box);
		// The scene is saved into data under "Panel" and listed in the project; it is read back by
		// that name.
		scene.save(c, data, "Panel", 0);
		project.addScene("Panel");
		// markDirty writes the data file; load then builds a separate instance from it.
		data.markDirty();

		TaskerData loaded = TaskerData.load(c);
		assertEquals(1, loaded.getProjectCount());
		assertEquals(text(project), text(loaded.getProject(0)));
		Task back = loaded.findByName("Greet");
		assertNotNull(back);
		assertEquals(4, back.getNumActions());
		assertEquals("1234", back.getAction(3).getStringArg(1).getValue());
		assertEquals(text(task), text(back));
		TaskerProfile backProfile = loaded.getProfile(profile.getId());
		assertEquals(2, backProfile.getTaskCount());
		assertEquals(text(profile), text(backProfile));
		DisplayConfig backScene = loaded.getNamedItem("Panel");
		assertEquals(2, backScene.getElementCount());
		assertEquals(text(scene), text(backScene));
		assertEquals("Hello", VariableUtil.getStoredGlobal(c, "%Greeting"));
	}

	@Test
	public void damagedOrMissingFileGivesEmptyStore()
	{
		Context c = RuntimeEnvironment.getApplication();
		File file = new File(c.getFilesDir(), TaskerData.DATA_FILE);
		// Truncated text that cannot be parsed; load must still return a store with one project
		// and no tasks.
		assertTrue(TaskerUtils.writeStringToFile("<obj cls=", file, false));
		TaskerData loaded = TaskerData.load(c);
		assertEquals(1, loaded.getProjectCount());
		assertEquals(0, loaded.getAll().size());

		assertTrue(file.delete());
		loaded = TaskerData.load(c);
		assertEquals(1, loaded.getProjectCount());
		Task task = TaskerData.newTask();
		// After a start with no file, the store writes one again: a new load finds the merged
		// task.
		loaded.setTaskName(task, "Later", 0);
		loaded.mergeTask(task);
		assertNotNull(TaskerData.load(c).findByName("Later"));
	}

	private static ActionDataReader node(String type, int version, String key, int value)
	{
		// A node of the given type and version with one int entry, used to hand-write store files.
		ActionDataReader node = new ActionDataReader(type, version);
		node.putInt(key, value);
		return node;
	}

	private static String dataText(int version, ActionDataReader task)
	{
		// Root node named TaskerData at the given version, holding task as its single child
		// "task0".
		ActionDataReader root = new ActionDataReader("TaskerData", version);
		root.putChild("task0", task);
		return root.serialize(0);
	}

	/**
	 * A data file, task or action of a newer version is refused: the store reads nothing of it.
	 */
	@Test
	public void newerVersionsAreRefused()
	{
		Context c = RuntimeEnvironment.getApplication();
		File dir = c.getFilesDir();
		ActionDataReader task = node("Task", 1, "tid", 5);
		assertTrue(TaskerUtils.writeStringToFile(dataText(2, task), new File(dir, TaskerData.DATA_FILE), false));
		// The whole file is refused when its root version is 2, so task 5 inside it is not added.
		assertFalse(TaskerData.load(c).hasId(5));

		TaskerData data = new TaskerData(c);
		assertTrue(TaskerUtils.writeStringToFile(dataText(1, task), new File(dir, "ok.xml"), false));
		// The same task under a version 1 root reads fine through readSD into an existing store.
		assertTrue(data.readSD(dir, "ok.xml", true, false));
		assertTrue(data.hasId(5));

		assertTrue(TaskerUtils.writeStringToFile(dataText(1, node("Task", 2, "tid", 6)), new File(dir, "task.xml"), false));
		// A task node of version 2 is refused, and so is a task holding an action one version past
		// TaskAction.getVersion(). In both cases readSD returns false, and getAll keeps only task
		// 5.
		assertFalse(data.readSD(dir, "task.xml", true, false));
		ActionDataReader withAction = node("Task", 1, "tid", 7);
		withAction.putChild("act0", node("Action", TaskAction.getVersion() + 1, "code", 548));
		assertTrue(TaskerUtils.writeStringToFile(dataText(1, withAction), new File(dir, "action.xml"), false));
		assertFalse(data.readSD(dir, "action.xml", true, false));
		assertEquals(1, data.getAll().size());
	}

	private static ActionDataReader oldAction(int code, int version, TabFactory... args)
	{
		// Null entries leave gaps: no child is written for that arg index.
		ActionDataReader action = node("Action", version, "code", code);
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				action.putChild(ActionDataReader.argKey("arg", i), args[i].createTab(0));
		return action;
	}

	/**
	 * The code and the args of an action, each read as the spec's kind says.
	 */
	private static String describe(TaskAction a)
	{
		// Arg kind 0 is read as an int, kind 3 as a BoolArg, and any other kind as a StringItem; a
		// different arg class there throws ClassCastException. Example: code 116 with args "a" and
		// 30 gives "116:a,30".
		StringBuilder sb = new StringBuilder().append(a.getCode()).append(':');
		for (int i = 0; i < a.getArgCount(); i++)
		{
			int kind = a.getArgType(i);
			sb.append(i == 0 ? "" : ",").append(kind == 0 ? String.valueOf(a.getIntArg(i).getValue())
				: kind == 3 ? String.valueOf(((BoolArg) a.getArg(i)).getValue()) : ((StringItem) a.getArg(i)).getValue());
		}
		return sb.toString();
	}

	/**
	 * Actions of older forms get the args of the present specs when the store reads them, and a
	 * profile that knew no project is filed in the first one.
	 */
	@Test
	public void olderFormsAreConverted()
	{
		Context c = RuntimeEnvironment.getApplication();
		ActionDataReader task = node("Task", 1, "tid", 1);
		// Code 550 at version 2 has args at 0, 1, 2 and 5. After loading, old arg 5 is at index 2
		// and old arg 2 at index 4, with the rest filled as the assert shows.
		task.putChild("act0", oldAction(550, 2, new StringItem("Title"), new StringItem("Body"), new IntArg(7), null, null,
			new StringItem("#FF000000")));
		// Code 11 comes back as code 101 with nine args, and the old args sit at indices 1 to 3.
		task.putChild("act1", oldAction(11, 3, new StringItem("%Pic"), new BoolArg(1), new BoolArg(0)));
		task.putChild("act2", oldAction(879, 3, new StringItem("pkg"), new StringItem("cls"), new IntArg(3),
			new StringItem("cat"), new StringItem("data"), new IntArg(2)));
		task.putChild("act3", oldAction(116, 3, new StringItem("http://h"), new StringItem("a"), new StringItem("f"),
			new IntArg(30), new StringItem("text/plain"), new StringItem("out")));
		task.putChild("act4", oldAction(115, 1, new IntArg(8)));
		ActionDataReader root = new ActionDataReader("TaskerData", 1);
		root.putChild("task0", task);
		// The profile has no project entry; after loading it must be in project 0, and its cld
		// value 2 reads back as a cooldown of 120.
		ActionDataReader profile = node("Profile", 1, "id", 3);
		profile.putInt("ftp", 0);
		profile.putInt("cld", 2);
		root.putChild("prof0", profile);
		assertTrue(TaskerUtils.writeStringToFile(root.serialize(0), new File(c.getFilesDir(), TaskerData.DATA_FILE), false));

		TaskerData loaded = TaskerData.load(c);
		Task back = loaded.getById(1);
		assertEquals("550:Title,Body,#FF000000,Popup,7,true", describe(back.getAction(0)));
		assertEquals("101:0,%Pic,1,false,true,,0,0,0", describe(back.getAction(1)));
		assertEquals("877:,3,,cat,data,,cls,pkg,2", describe(back.getAction(2)));
		assertEquals("116:http://h,a,f,,30,text/plain,out", describe(back.getAction(3)));
		// The int 8 of code 115 at version 1 is read back as 9.
		assertEquals(9, back.getAction(4).getIntArg(0).getValue());
		assertTrue(loaded.getProject(0).hasProfile(3));
		assertEquals(120, loaded.getProfile(3).getCooldown());
	}
}
