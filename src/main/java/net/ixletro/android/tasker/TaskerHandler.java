package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class TaskerHandler extends Handler {

	// weak reference so the handler does not keep the activity alive
	
	WeakReference taskerRef;
	
	TaskerHandler(Tasker tasker) {
		taskerRef = new WeakReference(tasker);
	}
	
	@Override
	public final void handleMessage(Message msg)  {
		// On unreleased builds every message is dropped.
		if (TaskerUtils.isXVersion())
			return;
		
		Tasker tasker = (Tasker)taskerRef.get();
		// The activity may already have been collected, in which case the message is ignored.
		if (tasker != null)
			tasker.updateDisplay();
	}
}
