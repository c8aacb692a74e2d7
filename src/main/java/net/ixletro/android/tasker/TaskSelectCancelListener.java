/*
 * Calls finish() on the TaskSelect it was built with whenever the dialog it listens to is
 * cancelled.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class TaskSelectCancelListener implements DialogInterface.OnCancelListener {

	final TaskSelect taskSelect;
	
	TaskSelectCancelListener(TaskSelect taskSelect) {
		this.taskSelect = taskSelect;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		taskSelect.finish();
	}
}
