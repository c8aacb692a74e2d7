/*
 * Processes a proximity reading whose level arrives in msg.arg1 and accuracy in arg2, and returns
 * at once if the service is gone. The reading widens the stored min and max, and each new bound is
 * saved as calibration. It then sets boolean value 23, unless max is not above min.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProximityHandler extends Handler {
	WeakReference serviceRef;

	ProximityHandler(MonitorService service) {
		this.serviceRef = new WeakReference(service);
	}

	public final void handleMessage(final Message msg) {
		MonitorService service = (MonitorService) this.serviceRef.get();
		if (service == null)
			return;
		String intro;
		float level = (float) msg.arg1;
		int accuracy = msg.arg2;
		// The summary line is logged last, after any min or max messages.
		StringBuffer buffer = new StringBuffer();
		buffer.append("proxbuffer: level: ").append(level).append(" acc: ").append(accuracy);
		if (level < MonitorService.minProximity) {
			intro = "M";
			Logger.log(intro, "new prox min: " + level);
			MonitorService.minProximity = level;
			MonitorService.saveCalibration(service, "pmi", level);
		}
		if (level > MonitorService.maxProximity) {
			intro = "M";
			Logger.log(intro, "new prox max: " + level);
			MonitorService.maxProximity = level;
			MonitorService.saveCalibration(service, "pma", level);
		}
		if (MonitorService.maxProximity <= MonitorService.minProximity) {
			intro = "M";
			Logger.log(intro, "ignoring prox reading " + level + ", max <= min " + MonitorService.maxProximity + " < " + MonitorService.minProximity);
		} else {
			// After the widening above, level >= min always holds, so only level < max decides:
			// with min 0 and max 5, a reading of 0 gives true and 5 gives false.
			MonitorService.setBoolValue(service, 23, level >= MonitorService.minProximity && level < MonitorService.maxProximity, true);
		}
		Logger.log("M", buffer.toString());
	}
}
