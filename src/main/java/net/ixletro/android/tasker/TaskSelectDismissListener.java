/*
 * When the RadioDialog is dismissed, finishes the TaskSelect if no index is selected (-1);
 * otherwise it passes the selected item to selectItem.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class TaskSelectDismissListener implements DialogInterface.OnDismissListener {

	final TaskSelect taskSelect;
	
	TaskSelectDismissListener(TaskSelect taskSelect) {
		this.taskSelect = taskSelect;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		RadioDialog rd = (RadioDialog)dialog;
		if (rd.getSelectedIndex() == -1)
			taskSelect.finish();
		else
			taskSelect.selectItem(rd.getSelectedItem());
	}
}
