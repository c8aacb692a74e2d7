/*
 * Every message delivered to this handler, whatever its what code, calls refresh() on the
 * TaskerAppWidgetConfigure it was created with.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

final class TaskerConfigureHandler extends Handler {
	
	final TaskerAppWidgetConfigure configure;
	
	TaskerConfigureHandler(TaskerAppWidgetConfigure configure) {
		this.configure = configure;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		configure.refresh();
	}
}
