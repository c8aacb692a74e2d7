/*
 * When the dialog it listens to is cancelled, calls setPanelShown(false) on the Tasker it holds.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class TaskerCancelListener implements DialogInterface.OnCancelListener {

	final Tasker tasker;
	
	TaskerCancelListener(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		tasker.setPanelShown(false);
	}
}
