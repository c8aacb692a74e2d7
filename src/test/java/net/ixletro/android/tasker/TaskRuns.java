package net.ixletro.android.tasker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Test harness shared by the tests that run tasks through ExecuteService: starting and stopping
 * the service, building tasks and actions, and running a task to its end while the main looper
 * idles until its completion broadcast comes.
 */
final class TaskRuns
{
	private TaskRuns()
	{
	}

	/**
	 * A created ExecuteService, for a test's setUp.
	 */
	static ServiceController<ExecuteService> startService()
	{
		// as on a device, where the runtime's handler is always there for CrashHandler to wrap
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		return Robolectric.buildService(ExecuteService.class).create();
	}

	/**
	 * Stops what the service is running and destroys it, for a test's tearDown.
	 */
	static void stopService(Context context, ServiceController<ExecuteService> service)
	{
		ExecuteService.reset(context);
		service.destroy();
	}

	/**
	 * Mounts external storage and gives its directory dir, emptied, for a test's setUp.
	 */
	static File emptyStorageDir(String dir)
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = new File(Environment.getExternalStorageDirectory(), dir);
		TaskerUtils.deleteRecursive(root);
		root.mkdirs();
		return root;
	}

	static Task task(String name, TaskAction... actions)
	{
		Task t = TaskerData.newTask();
		t.setName(name);
		for (TaskAction a : actions)
			t.addAction(a);
		return t;
	}

	/**
	 * An action with its arguments set in order: a String, Integer or Boolean sets the argument
	 * of its position; anything else (null) leaves it as it is.
	 */
	static TaskAction action(int code, Object... args)
	{
		TaskAction a = new TaskAction(code);
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof String)
				a.setArgString(i, (String) args[i]);
			else if (args[i] instanceof Integer)
				a.setArgInt(i, (Integer) args[i]);
			else if (args[i] instanceof Boolean)
				a.setArgBool(i, (Boolean) args[i]);
		}
		return a;
	}

	/**
	 * True when the completion broadcast says the task ended without a failed action.
	 */
	static boolean succeeded(Intent done)
	{
		return done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, false);
	}

	/**
	 * Runs task and gives its completion broadcast, waiting up to timeoutMillis for it.
	 */
	static Intent run(Context context, Task task, long timeoutMillis) throws InterruptedException
	{
		return run(context, task, timeoutMillis, null, false);
	}

	/**
	 * Runs task and gives its completion broadcast; see waitForCompletion for onIdle and
	 * idleAfter.
	 */
	static Intent run(final Context context, final Task task, long timeoutMillis, Runnable onIdle, boolean idleAfter)
			throws InterruptedException
	{
		return waitForCompletion(context, task.getName(), () -> ExecuteService.execute(context, task, false),
				timeoutMillis, onIdle, idleAfter);
	}

	/**
	 * Runs start and waits up to timeoutMillis for the completion broadcast of the task called
	 * name, delivered on the main looper as another app would get it through
	 * TaskerIntent.getTaskCompleteFilter. During the wait, onIdle (when not null) runs on the test
	 * thread each time round; with idleAfter the main looper idles once more after the wait.
	 */
	static Intent waitForCompletion(Context context, final String name, Runnable start, long timeoutMillis,
			Runnable onIdle, boolean idleAfter) throws InterruptedException
	{
		final Intent[] done = new Intent[1];
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				// the filter's data path takes effect only with an authority, so every task's end
				// comes here
				if (name.equals(intent.getStringExtra(ExecuteService.EXTRA_TASK_NAME)))
					done[0] = intent;
			}
		};
		context.registerReceiver(receiver, TaskerIntent.getTaskCompleteFilter(name), Context.RECEIVER_EXPORTED);
		start.run();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (done[0] == null && System.currentTimeMillis() < end)
		{
			if (onIdle != null)
				onIdle.run();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (idleAfter)
			shadowOf(Looper.getMainLooper()).idle();
		context.unregisterReceiver(receiver);
		assertNotNull("no completion broadcast for " + name, done[0]);
		return done[0];
	}
}
