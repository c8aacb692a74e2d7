package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * The task picker activity: lists the store's named tasks by name after a first "New Task" entry,
 * and gives the chosen task's name back as its result (EXTRA_TASK_NAME). "New Task" first asks for
 * the new task's name and makes the task in the first project. Leaving the list picks nothing.
 */
public class TaskSelect extends Activity
{
	public static final String EXTRA_TASK_NAME = "tn";

	private TaskerData data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		data = TaskerData.getEditData(this);

		List tasks = data.listByTypeAndSource(-2, AlphaMode.Alpha);
		String[] choices = new String[tasks.size() + 1];
		ImageArgIcon[] icons = new ImageArgIcon[choices.length];
		choices[0] = getString(R.string.dialog_entry_new_task);
		icons[0] = new ImageArgIcon(R.drawable.icon_plus_small);
		for (int i = 1; i < choices.length; i++)
		{
			Task t = (Task) tasks.get(i - 1);
			choices[i] = t.getName();
			// Tasks with the default icon are shown without one.
			icons[i] = t.getIcon().isDefaultIcon() ? null : t.getIcon();
		}

		RadioDialog dialog = new RadioDialog(this, 972);
		dialog.setItemIcons(choices, icons);
		dialog.setOnCancelListener(new TaskSelectCancelListener(this));
		dialog.setOnDismissListener(new TaskSelectDismissListener(this));
		dialog.show();
	}

	void selectItem(String name)
	{
		if (!name.equals(getString(R.string.dialog_entry_new_task)))
		{
			finishWith(name);
			return;
		}

		final NewTaskDialog dialog = new NewTaskDialog(this);
		dialog.setOnDismiss(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				String newName = dialog.getName();
				if (!dialog.isAccepted() || TextUtils.isEmpty(newName))
					finish();
				else if (data.hasName(newName))
				{
					TaskerUtils.showErrorRes(TaskSelect.this, 1528);
					finish();
				}
				else
				{
					Task task = TaskerData.newTask();
					data.addTask(task);
					data.setTaskName(task, newName, 0);
					data.markDirty();
					finishWith(newName);
				}
			}
		});
		dialog.show();
	}

	private void finishWith(String taskName)
	{
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_TASK_NAME, taskName));
		finish();
	}
}
