/*
 * Each test seeds a fresh files8 directory under storage and runs a task whose actions name paths
 * relative to that storage. It waits up to 10000 ms for the completion broadcast, then checks the
 * success flag and what is left on disk. The encryption tests set the passphrase with an action in
 * the same task as the action that uses it, because the key is gone after use. tearDown also
 * removes the default key, so a failing test cannot leave one behind.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.TaskRuns.action;
import static net.ixletro.android.tasker.TaskRuns.succeeded;
import static net.ixletro.android.tasker.TaskRuns.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file actions (group 50) and the encryption actions (group 45) in tasks run by
 * ExecuteService, on files under external storage as the actions' relative paths name them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest
{
	private Context context;
	private ServiceController<ExecuteService> service;
	/**
	 * The files8 directory that the relative paths resolve to, emptied in setUp.
	 */
	private File root;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		root = TaskRuns.emptyStorageDir("files8");
		service = TaskRuns.startService();
	}

	@After
	public void tearDown()
	{
		TaskRuns.stopService(context, service);
		StreamCrypt.removeKey(StreamCrypt.getDefaultKeyName());
	}

	/**
	 * Runs the actions as a named task and gives its completion broadcast.
	 */
	private Intent run(String name, TaskAction... actions) throws InterruptedException
	{
		return TaskRuns.run(context, task(name, actions), 10000);
	}

	@Test
	public void writeAppendReadCopyZipUnzipMoveDeleteAndList() throws Exception
	{
		Intent done = run("files",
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
		assertTrue(succeeded(done));

		assertEquals("hello\nworld", VariableUtil.getStoredGlobal(context, "%Text"));
		assertEquals("world", VariableUtil.getStoredGlobal(context, "%Line"));
		assertFalse(new File(root, "a.txt").exists());
		assertFalse("zip deleted after unzip", new File(root, "copy/a.txt.zip").exists());
		assertFalse("moved away", new File(root, "copy/a.txt").exists());
		File moved = new File(root, "copy/deep/a.txt");
		assertEquals("hello\nworld", TaskerUtils.readFileText(moved));
		// Exactly one file matches, so %Files1 is its full path and %Files2 is empty.
		assertEquals(moved.toString(), VariableUtil.getStoredGlobal(context, "%Files1"));
		assertEquals("", VariableUtil.getStoredGlobal(context, "%Files2"));
	}

	@Test
	public void aMissingFileFailsTheTask() throws Exception
	{
		// Reading a missing file fails, and by default the task stops there, so after.txt is never
		// written.
		Intent done = run("missing",
				action(417, "files8/nothing.txt", "%Text"),
				action(410, "files8/after.txt", "not reached", false, false));
		assertFalse(succeeded(done));
		assertFalse(new File(root, "after.txt").exists());
	}

	@Test
	public void fileTestsFillTheirVariablesAndAMissingFileFails() throws Exception
	{
		File f = new File(root, "notes.txt");
		TaskerUtils.writeStringToFile("12345", f, false);
		// The time is given in milliseconds, while %FMODS is expected in seconds, 1700000000.
		f.setLastModified(1700000000000L);
		List<TaskAction> tests = new ArrayList<TaskAction>();
		ActionSpecs.addFileTestActions(tests, "files8/notes.txt");
		for (TaskAction test : tests)
			test.setEnabled(true);
		assertTrue(succeeded(run("tests", tests.toArray(new TaskAction[0]))));
		String[] expected = { root.toString(), "1700000000", "notes.txt", "5", "text/*" };
		String[] names = { "%FDIR", "%FMODS", "%FNAME", "%FSIZE", "%FTYPE" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], expected[i], VariableUtil.getStoredGlobal(context, names[i]));

		// Testing a file that does not exist fails the whole run.
		assertFalse(succeeded(run("gone", action(115, 2, "files8/gone.txt", "%GONE"))));
	}

	@Test
	public void encryptAndDecryptWithThePassphrase() throws Exception
	{
		File clear = new File(root, "secret.txt");
		TaskerUtils.writeStringToFile("the plans", clear, false);
		File tec = new File(root, "secret.txt.tec");

		// After encrypting, secret.txt is gone and secret.txt.tec exists without the cleartext in
		// it.
		assertTrue(succeeded(run("encrypt",
				action(423, "", "open sesame"),
				action(434, "files8/secret.txt", "", false, false))));
		assertFalse("cleartext removed", clear.exists());
		assertTrue(tec.exists());
		assertFalse("key dropped after use", StreamCrypt.hasKey(StreamCrypt.getDefaultKeyName()));
		assertFalse(TaskerUtils.readFileText(tec).contains("the plans"));

		assertTrue(succeeded(run("decrypt",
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
		assertTrue(succeeded(run("encrypt",
				action(423, "", "open sesame"),
				action(434, "files8/secret.txt", "", false, false))));

		// A different passphrase makes decryption fail, keeps the .tec file and writes no
		// cleartext file.
		Intent done = run("decrypt",
				action(423, "", "open barley"),
				action(435, "files8/secret.txt.tec", "", false));
		assertFalse(succeeded(done));
		assertTrue("encrypted file kept", tec.exists());
		assertFalse("no wrong cleartext left", clear.exists());

		// without any passphrase set, nothing is tried
		assertFalse(succeeded(run("nokey", action(435, "files8/secret.txt.tec", "", false))));
		assertTrue(tec.exists());
	}
}
