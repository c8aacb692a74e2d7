/*
 * Item click listener that passes the clicked list position to RunLog.selectEntry; the row view
 * and id are ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class RunLogItemClickListener implements AdapterView.OnItemClickListener {

	final RunLog log;

	RunLogItemClickListener(RunLog log) { this.log = log; }
	
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		RunLog.selectEntry(log, position);
	}
}
