/*
 * Turns light sensor events into two outputs: the raw reading stored as a variable and, while
 * state 103 is in use, a percentage on a log scale between the lowest and highest readings seen so
 * far. Those bounds live in MonitorService statics and are saved as calibration whenever a reading
 * extends them. Events pass MonitorService.acceptSensorEvent first, at most one reading is
 * processed every 2 seconds, and any exception while processing is logged.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightSensorListener implements SensorEventListener {
	private long lastUpdateMillis;
	final MonitorService service;
	LightSensorListener(MonitorService service) {
		this.service = service;
		// -1 lets the first accepted reading pass the interval check.
		this.lastUpdateMillis = -1L;
	}
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	public final void onSensorChanged(SensorEvent event) {
		if (MonitorService.acceptSensorEvent(service, event, "light", 1)){
			long now = System.currentTimeMillis();
			// handle at most one reading every 2 seconds
			if (now - this.lastUpdateMillis >= 2000L){
				this.lastUpdateMillis = now;
				try{
					float l = event.values[0];
					if (MonitorService.isStateUsed(service, 103)){
						//track min max
						if (l < MonitorService.minLightLevel){
							Logger.log("M", ("new min level " + MonitorService.minLightLevel + "->" + l));
							MonitorService.minLightLevel = l;
							MonitorService.saveCalibration(service, "lmi", l);
						}
						if (l > MonitorService.maxLightLevel){
							Logger.log("M", ("new max level " + MonitorService.maxLightLevel + "->" + l));
							MonitorService.maxLightLevel = l;
							MonitorService.saveCalibration(service, "lma", l);
						}
						// The level is computed only when max is above min.
						if (MonitorService.maxLightLevel <= MonitorService.minLightLevel){
							Logger.log("M", "ignoring light sensor readig " + l + ", max <= min " + MonitorService.maxLightLevel + " < " + MonitorService.minLightLevel);
						}else{
							// level as a percentage on a logarithmic scale between min and max
							double lmn = MonitorService.minLightLevel <= 1F ? 0D : Math.log(MonitorService.minLightLevel);
							double lmx = Math.log(MonitorService.maxLightLevel);
							double llvl = !(l <= 1F) ? Math.log(l) : 0D;
							Logger.log("M", "lmn " + lmn + " lmx " + lmx + " llvl " + llvl);
							int level = (int)((llvl - lmn)/(lmx - lmn) * 100D);
							Logger.log("M", "light: acc: " + event.accuracy + " level " + l + " min " + MonitorService.minLightLevel + " max " + MonitorService.maxLightLevel + " %" + level);
							MonitorService.setIntValue(service, 24, level, true);
						}
					}
					// The raw reading is stored whether or not state 103 is in use.
					VariableUtil.storeByIndex(service, 47, String.valueOf(l));
				}catch(Exception e){
					Logger.logException("M", "onSensorChanged (light)", e);
				}
			}
		}
		return;
	}
}
