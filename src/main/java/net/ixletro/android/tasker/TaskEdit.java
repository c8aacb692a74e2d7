package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * The task editor's screen: hosts MacroEditView, routes its dialogs, activity results and menu to
 * it, and has the play button (hands a copy of the task to ExecuteService), done (checks and saves
 * the task into the store) and cancel. Started with the task's id in the "tid" extra; -1, or no
 * id, asks the user to pick or make a task. On done the result holds the saved task's id.
 */
public class TaskEdit extends Activity implements View.OnClickListener
{
	public static final String EXTRA_TASK_ID = "tid";

	private MacroEditView macroEditView;
	private View playButton;
	private View doneButton;
	private View cancelButton;

	private final Handler handler = new TaskEditHandler(this);

	public static Intent getIntent(Context context, int taskId)
	{
		return new Intent(context, TaskEdit.class).putExtra(EXTRA_TASK_ID, taskId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// the action list shows action names, and the action picker orders the groups (the removed
		// actions' group last, out of the picker) and their actions by name; this screen may be the
		// first one of the process
		ActionSpecs.loadNames(this);
		ActionSpecs.initGroups(this);
		setContentView(R.layout.taskedit);

		macroEditView = (MacroEditView) findViewById(R.id.macro_edit_view);
		macroEditView.setup(this, handler, (TextView) findViewById(R.id.title), R.string.task_edit_title,
				false, LockDialog.isPasscodeLockActive(this), true, true);

		playButton = findViewById(R.id.button_play);
		playButton.setOnClickListener(this);
		doneButton = findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);

		macroEditView.setTask(null, getIntent().getIntExtra(EXTRA_TASK_ID, -1), false);
	}

	/**
	 * Messages from MacroEditView: 0 the user cancelled picking a task, so there is nothing to edit.
	 */
	final void handleEditorMessage(Message msg)
	{
		if (msg.what == 0)
			finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(playButton)) {
			final Task task = macroEditView.getCurrentTask();
			if (task != null && task.getNumActions() > 0)
				ExecuteService.execute(this, task.copy(), true);
		}
		else if (v.equals(doneButton))
			saveAndFinish();
		else if (v.equals(cancelButton)) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Saves the task when it passes the editor's checks; otherwise the editor has told the user
	 * why and the screen stays.
	 */
	private void saveAndFinish()
	{
		if (macroEditView.canEditTask(false)) {
			macroEditView.saveTask(-1);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_TASK_ID, macroEditView.getCurrentTaskId()));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back saves, as done does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		return MacroEditView.isDialogId(id) ? macroEditView.createDialog(id) : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		if (MacroEditView.isDialogId(id))
			macroEditView.prepareDialog(id, dialog);
		else
			super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (MacroEditView.isEditRequest(requestCode))
			macroEditView.handleActivityResult(requestCode, resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		macroEditView.populateMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return macroEditView.handleMenuItem(item, "help/activity_taskedit.html") || super.onOptionsItemSelected(item);
	}
}
