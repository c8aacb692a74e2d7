package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lets other apps run a task by name: a broadcast of ACTION_TASK with the task's name in
 * EXTRA_TASK_NAME, sent to this app's package (a receiver of the manifest gets no implicit
 * broadcast), queues a copy of that task. Its end is announced with ACTION_TASK_COMPLETE, which
 * TaskerIntent.getTaskCompleteFilter listens for.
 */
public class TaskRequestReceiver extends BroadcastReceiver
{
	private static final String LOGTAG = "TaskRequestReceiver";

	public static final String ACTION_TASK = "net.ixletro.android.tasker.ACTION_TASK";
	public static final String EXTRA_TASK_NAME = "task_name";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String name = intent.getStringExtra(EXTRA_TASK_NAME);
		Task task = (name == null) ? null : TaskerData.getExeData(context).findByName(name);
		if (task == null)
		{
			Logger.warn(LOGTAG, "no task named " + name);
			return;
		}
		Logger.debug(LOGTAG, "run task " + name);
		ExecuteService.execute(context, task.copy(), false);
	}
}
