/*
 * Handles a calendar observer message for one fixed observer type: it logs, passes the change to
 * MonitorService.handleObserverChange, then releases that type's wake lock. The message contents
 * are not read. The service is held weakly, and a NullPointerException on this path is caught and
 * logged.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CalendarObserverHandler extends Handler {
	int observerType;
	WeakReference serviceRef;

	CalendarObserverHandler(MonitorService service, int observerType) {
		this.serviceRef = new WeakReference(service);
		this.observerType = observerType;
	}

	public final void handleMessage(Message msg) {
		MonitorService service = (MonitorService) this.serviceRef.get();
		try {
			Logger.log("M", "received calendar observer update: " + Clock.getObserverName(this.observerType));
			MonitorService.handleObserverChange(service, this.observerType);
			ContentRegistry.releaseWakeLock(service.getApplicationContext(), Clock.getWakeLockName(this.observerType));
		} catch (NullPointerException e) {
			Logger.errorException("M", "calobserver", e);
		}
	}
}
