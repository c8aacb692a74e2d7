/*
 * Checked-change listener that saves the state under the "lpa" preference and reapplies the
 * run-log filter only when switched on.
 */
package net.ixletro.android.tasker;

import android.widget.CompoundButton;

final class RunLogPrefListener implements CompoundButton.OnCheckedChangeListener {

	final RunLog log;

	RunLogPrefListener(RunLog log) { this.log = log; }

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		log.prefs.edit().putBoolean("lpa", isChecked).commit();
		if (isChecked)
			log.applyFilter();
	}
}
