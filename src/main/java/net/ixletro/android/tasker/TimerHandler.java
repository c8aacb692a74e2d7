/*
 * Handles MonitorService timer expiries by timer id in msg.what, logging every non-zero id by its
 * name in MonitorService.timerNames. Timers 0 and 3 re-arm when timerRepeats allows it, 1 and 2
 * re-arm on every expiry, and 5 restarts itself while waiting for wifi. Timer 4 starts timer 8,
 * which releases the user-absent wake lock. Only timer 0 catches a NullPointerException.
 */
package net.ixletro.android.tasker;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class TimerHandler extends Handler {
	WeakReference serviceRef;

	TimerHandler(MonitorService service) {
		this.serviceRef = new WeakReference(service);
	}
	public final void handleMessage(final Message msg) {
		MonitorService service = (MonitorService) this.serviceRef.get();
		int msgId = msg.what;
		if (msgId != 0) {
			Logger.log("M", "!!! timer ding: " + MonitorService.timerNames[msg.what]);
		}
		switch (msgId) {
			case 0:
				try {
					service.checkApps();
					if (service.timerRepeats[0]) {
						MonitorService.rearmTimer(service, 0);
					}
				} catch (NullPointerException npe) {
					Logger.errorException("M", "handleMessage:app:", npe);
				}
				break;
			case 1:
				MonitorService.locationTimeout(service, "gps");
				MonitorService.rearmTimer(service, 1);
				break;
			case 2:
				MonitorService.locationTimeout(service, "network");
				MonitorService.rearmTimer(service, 2);
				break;
			case 3:
				MonitorService.startWifiCheck(service, "wifichecktimeout");
				// The check is started first; a scan still running at that point is then stopped.
				if (service.wifiScanState != 0) {
					Logger.warn("M", "previous scan not finished (state " + service.wifiScanState + "), stopping now");
					MonitorService.stopWifiScan(service, false);
				}
				if (service.timerRepeats[3]) {
					MonitorService.rearmTimer(service,  3);
				}
				break;
			case 4:
				service.onUserAbsentTimer();
				MonitorService.startTimer(service, 8);
				break;
			case 5:
				// After 15000 ms from wifiWaitStartTime the wait stops. Until wifi is seen
				// enabled, timer 5 is restarted; once seen, the wait stops 3000 ms after
				// wifiEnabledTime. E.g. with the wait starting at 0 and wifi seen enabled at 4000,
				// a check at 7000 stops it.
				long now = System.currentTimeMillis();
				if (now - MonitorService.wifiWaitStartTime > 15000L) {
					service.stopWifiWait();
				}else if (MonitorService.wifiEnabledTime == 0) {
					if (service.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
						MonitorService.wifiEnabledTime = now;
					}
					// keep rechecking
					MonitorService.startTimer(service, 5);
				}else if (now - MonitorService.wifiEnabledTime >= 3000L) {
					service.stopWifiWait();
				} else {
					// keep checking until 3 seconds after wifi was seen enabled
					MonitorService.startTimer(service, 5);
				}
				break;
			case 6:
				MonitorService.locationTimeout(service, "gps");
				break;
			case 7:
				// Order: the scan stops, state 170 is rechecked, the service is told of the
				// timeout, then the scan is marked done.
				MonitorService.stopWifiScan(service, false);
				MonitorService.recheckState(service, 170, true);
				service.onWifiScanTimeout();
				MonitorService.wifiScanDone(service);
				break;
			case 8:
				ContentRegistry.releaseWakeLock(service, "Tasker.UserAbsentWakelock");
				break;
			case 9:
				service.checkLocation();
				break;
			case 10:
				MonitorService.setWakeStart(service, 0L);
				MonitorService.setWakeReason(service, -1);
				// The wake lock "M" is kept while isTimerPending(service, 10) holds.
				if (!MonitorService.isTimerPending(service, 10)) {
					ContentRegistry.releaseWakeLock(service, "M");
				}
			// Timer 10 has no break of its own and falls into default, which only breaks.
			default:
				break;
		}
	}
}
