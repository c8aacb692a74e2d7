/*
 * Applies phone state messages to MonitorService according to msg.what. Code 0 carries a signal
 * level in arg1, 1 announces a cell location change, 2 carries a service state in arg1, and other
 * codes are ignored. Signal level and service state are compared with static copies in
 * MonitorService, so dependent values and variables are updated only on change. The service is
 * held weakly, and each branch catches and logs NullPointerException.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;

import java.lang.ref.WeakReference;

final class PhoneStateHandler extends Handler {
	WeakReference serviceRef;

	PhoneStateHandler(MonitorService service) {
		this.serviceRef = new WeakReference(service);
	}

	public final void handleMessage(Message msg) {
		MonitorService service = (MonitorService) this.serviceRef.get();
		String state;
		switch (msg.what) {
			case 0 /*0*/:
				try {
					int newDataState = msg.arg1;
					// An unchanged level does nothing; a new one sets value 22, replaces the
					// stored level and notifies variable 18 if it is pending.
					if (newDataState != MonitorService.signalLevel) {
						MonitorService.setIntValue(service, 22, newDataState, true);
						MonitorService.signalLevel = newDataState;
						if (VariableUtil.isPending(18)) {
							VariableUtil.notifySetByIndex(service, 18);
						}
					}
				} catch (NullPointerException npe) {
					Logger.errorException("M", "phoneStateListenerSig", npe);
				}
				break;
			case 1 /*1*/:
				try {
					// Cell updates are dropped while isTimerPending(service, 8) holds, or when there
					// is no cell listener.
					if (MonitorService.isTimerPending(service, 8)) {
						state = "M";
						Logger.log(state, "ignore cell update, in final wakelock stages");
					} else if (service.cellListener == null){
						state = "M";
						Logger.log(state, "ignore loc change, listener is null");
					} else {
						// The location is recorded before state 7 is rechecked; a location check
						// follows unless suppressLocationCheck is set.
						MonitorService.cellLocationChanged(service, service.cellListener.getLastLocation());
						MonitorService.recheckState(service, 7, true);
						if (!MonitorService.suppressLocationCheck) {
							service.checkLocation();
						}
					}
				} catch (NullPointerException npe) {
					Logger.errorException("M", "phoneStateListenerLoc", npe);
				}
				break;
			case 2 /*2*/:
				try {
					int svcState = msg.arg1;
					// State 0 requests a cell location update only when it differs from the stored
					// state, but onServiceStateInService runs for every state 0 message. States 1
					// to 3 reset the signal level to -1, clear the cell location, and refresh
					// pending variables 17, 18 and 76.
					switch (svcState) {
						case 0 /*0*/:
							if (MonitorService.serviceState != svcState) {
								CellLocation.requestLocationUpdate();
							}
							service.onServiceStateInService();
							break;
						case 1 /*1*/:
						case 2 /*2*/:
						case 3 /*3*/:
							MonitorService.signalLevel = -1;
							MonitorService.setCellLocation(null);
							if (VariableUtil.isPending(17)) {
								VariableUtil.notifyCellIdCleared(service, 17);
							}
							if (VariableUtil.isPending(18)) {
								VariableUtil.notifySetByIndex(service, 18);
							}
							if (VariableUtil.isPending(76)) {
								VariableUtil.clearByIndex(service, 76);
								break;
							}
							break;
						default:
							Logger.error("M", "unknown service state: " + svcState);
							break;
					}
					// Runs before serviceState is overwritten below, so variable 19 is notified
					// for any changed state, unknown ones included.
					if (MonitorService.serviceState != svcState && VariableUtil.isPending(19)) {
						VariableUtil.notifySetByIndex(service, 19);
					}
					MonitorService.serviceState = svcState;
				} catch (NullPointerException npe) {
					Logger.errorException("M", "phoneStateListenerServ", npe);
				}
				break;
			default:
			///do nothing
		}
	}
}
