/*
 * Handler that refreshes the RunLog on any message, whatever its what code.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class RunLogHandler extends Handler {

	final RunLog log;

	RunLogHandler(RunLog log) {
		this.log = log;
	}

	@Override
	public final void handleMessage(Message m) {
		log.refresh();
	}
}
