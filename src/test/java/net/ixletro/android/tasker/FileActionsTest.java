package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The file actions (group 50) and the encryption actions (group 45) in tasks run by
 * ExecuteService, on files under external storage as the actions' relative paths name them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest
{
	private Context context;
	private ServiceController<ExecuteService> service;
	private File root;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "files8");
		TaskerUtils.deleteRecursive(root);
		root.mkdirs();
		service = Robolectric.buildService(ExecuteService.class).create();
	}

	@After
	public void tearDown()
	{
		ExecuteService.reset(context);
		service.destroy();
		StreamCrypt.removeKey(StreamCrypt.getDefaultKeyName());
	}

	static TaskAction action(int code, Object... args)
	{
		TaskAction a = new TaskAction(code);
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof String)
				a.setArgString(i, (String) args[i]);
			else if (args[i] instanceof Boolean)
				a.setArgBool(i, (Boolean) args[i]);
			else if (args[i] instanceof Integer)
				a.setArgInt(i, (Integer) args[i]);
		}
		return a;
	}

	/**
	 * Runs the actions as a named task and gives its completion broadcast.
	 */
	static Intent run(Context context, String name, TaskAction... actions) throws InterruptedException
	{
		Task task = TaskerData.newTask();
		task.setName(name);
		for (TaskAction a : actions)
			task.addAction(a);
		final Intent[] done = new Intent[1];
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				if (name.equals(intent.getStringExtra(ExecuteService.EXTRA_TASK_NAME)))
					done[0] = intent;
			}
		};
		context.registerReceiver(receiver, TaskerIntent.getTaskCompleteFilter(name), Context.RECEIVER_EXPORTED);
		ExecuteService.execute(context, task, false);
		long end = System.currentTimeMillis() + 10000;
		while (done[0] == null && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		context.unregisterReceiver(receiver);
		assertNotNull("no completion broadcast for " + name, done[0]);
		return done[0];
	}

	private static boolean ok(Intent done)
	{
		return done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, false);
	}

	@Test
	public void writeAppendReadCopyZipUnzipMoveDeleteAndList() throws Exception
	{
		Intent done = run(context, "files",
				action(410, "files8/a.txt", "hello", false, true),
				action(410, "files8/a.txt", "world", true, false),
				action(417, "files8/a.txt", "%Text"),
				action(416, "files8/a.txt", "2", "%Line"),
				action(409, "files8/copy/deep", true, false),
				action(404, "files8/a.txt", "files8/copy", false),
				action(420, "files8/copy/a.txt", true, 9),
				action(422, "files8/copy/a.txt.zip", true),
				action(400, "files8/copy/a.txt", "files8/copy/deep", false),
				action(406, "files8/a.txt", 1, false),
				action(412, "files8/copy/deep", "*.txt", false, "%Files"));
		assertTrue(ok(done));

		assertEquals("hello\nworld", VariableUtil.getStoredGlobal(context, "%Text"));
		assertEquals("world", VariableUtil.getStoredGlobal(context, "%Line"));
		assertFalse(new File(root, "a.txt").exists());
		assertFalse("zip deleted after unzip", new File(root, "copy/a.txt.zip").exists());
		assertFalse("moved away", new File(root, "copy/a.txt").exists());
		File moved = new File(root, "copy/deep/a.txt");
		assertEquals("hello\nworld", TaskerUtils.readFileText(moved));
		assertEquals(moved.toString(), VariableUtil.getStoredGlobal(context, "%Files1"));
		assertEquals("", VariableUtil.getStoredGlobal(context, "%Files2"));
	}

	@Test
	public void aMissingFileFailsTheTask() throws Exception
	{
		Intent done = run(context, "missing",
				action(417, "files8/nothing.txt", "%Text"),
				action(410, "files8/after.txt", "not reached", false, false));
		assertFalse(ok(done));
		assertFalse(new File(root, "after.txt").exists());
	}

	@Test
	public void encryptAndDecryptWithThePassphrase() throws Exception
	{
		File clear = new File(root, "secret.txt");
		TaskerUtils.writeStringToFile("the plans", clear, false);
		File tec = new File(root, "secret.txt.tec");

		assertTrue(ok(run(context, "encrypt",
				action(423, "", "open sesame"),
				action(434, "files8/secret.txt", "", false, false))));
		assertFalse("cleartext removed", clear.exists());
		assertTrue(tec.exists());
		assertFalse("key dropped after use", StreamCrypt.hasKey(StreamCrypt.getDefaultKeyName()));
		assertFalse(TaskerUtils.readFileText(tec).contains("the plans"));

		assertTrue(ok(run(context, "decrypt",
				action(423, "", "open sesame"),
				action(435, "files8/secret.txt.tec", "", false))));
		assertEquals("the plans", TaskerUtils.readFileText(clear));
		// the encrypted copy stays, so encrypting the unchanged file again only removes the cleartext
		assertTrue(tec.exists());
	}

	@Test
	public void aWrongPassphraseIsRefused() throws Exception
	{
		File clear = new File(root, "secret.txt");
		TaskerUtils.writeStringToFile("the plans, and more of them to fill a few cipher blocks", clear, false);
		File tec = new File(root, "secret.txt.tec");
		assertTrue(ok(run(context, "encrypt",
				action(423, "", "open sesame"),
				action(434, "files8/secret.txt", "", false, false))));

		Intent done = run(context, "decrypt",
				action(423, "", "open barley"),
				action(435, "files8/secret.txt.tec", "", false));
		assertFalse(ok(done));
		assertTrue("encrypted file kept", tec.exists());
		assertFalse("no wrong cleartext left", clear.exists());

		// without any passphrase set, nothing is tried
		assertFalse(ok(run(context, "nokey", action(435, "files8/secret.txt.tec", "", false))));
		assertTrue(tec.exists());
	}
}
