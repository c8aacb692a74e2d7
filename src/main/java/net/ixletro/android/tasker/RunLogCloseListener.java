/*
 * Click listener that finishes the given RunLog whenever its view is clicked.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class RunLogCloseListener implements View.OnClickListener {

	final RunLog log;

	RunLogCloseListener(RunLog log) {
		this.log = log;
	}

	public final void onClick(View v) {
		log.finish();
	}
}
