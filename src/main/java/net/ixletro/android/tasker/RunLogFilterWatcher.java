/*
 * Text watcher that passes the full filter text to the run-log entries after every edit; the
 * before-change and on-change callbacks do nothing.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class RunLogFilterWatcher implements TextWatcher {

	final RunLog log;

	RunLogFilterWatcher(RunLog log) {
		this.log = log;
	}

	public final void afterTextChanged(Editable s) {
		log.entries.setFilter(s.toString(), true);
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
