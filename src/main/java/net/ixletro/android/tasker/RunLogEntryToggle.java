/*
 * Click listener for one run-log checkbox. It enables or disables the matching EntryKind and saves
 * the checkbox state under RunLog.prefKeys at that index.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class RunLogEntryToggle implements View.OnClickListener {

	final RunLog log;
	final int index;

	RunLogEntryToggle(RunLog log, int index) {
		this.log = log;
		this.index = index;
	}

	public final void onClick(View v) {
		// Index 0 is Profile, 1 Task and 2 Action, so checkBoxes and prefKeys must follow the enum
		// order.
		final EntryKind ek = EntryKind.values()[index];
		final boolean cb = log.checkBoxes[index].isChecked();
		log.entries.setWantEntry(ek, cb, true);
		log.prefs.edit().putBoolean(RunLog.prefKeys[index], cb).commit();
	}
}
