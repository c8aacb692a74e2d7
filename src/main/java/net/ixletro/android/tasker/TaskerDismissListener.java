/*
 * When the dialog it listens to is dismissed, calls setPanelShown(false) on the Tasker it holds.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class TaskerDismissListener implements DialogInterface.OnDismissListener {

	final Tasker tasker;
	
	TaskerDismissListener(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		tasker.setPanelShown(false);
	}
}
