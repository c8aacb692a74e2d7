/*
 * Matches a stream of three-axis sensor readings against a recorded sequence of points parsed from
 * a data string. Each update compares the reading with the point at step on all three axes within
 * tolerance. A match advances step, and matching the last point restarts the sequence and returns
 * true. After a partial match, mismatches that continue past timeout restart from the first point,
 * and setActive(false) on an active gesture restarts it too.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

final class Gesture {
	/**
	 * curX, curY and curZ hold the point the next reading must match, always the one at index
	 * step.
	 */
	float curX;
	float curY;
	float curZ;
	int count;
	float[] xs;
	float[] ys;
	float[] zs;
	/**
	 * Set when parsing fails; then the point arrays stay null, so reset and update must not be
	 * used.
	 */
	boolean invalid;
	private boolean active;
	int step;
	/**
	 * Long.MAX_VALUE means no mismatch timer is running.
	 */
	long mismatchStartTime;
	float tolerance;
	long timeout;
	int sensorType;
	final MonitorService service;


	public Gesture(MonitorService service, int sensorType, float tolerance, long timeout, String name, String data) {
		this.service = service;
		this.invalid = false;
		this.active = false;
		this.step = 0;
		this.mismatchStartTime = Long.MAX_VALUE;
		this.tolerance = tolerance;
		this.timeout = timeout;
		this.sensorType = sensorType;
		List<Float> xl = new ArrayList<Float>();
		List<Float> yl = new ArrayList<Float>();
		List<Float> zl = new ArrayList<Float>();
		this.invalid = !EventSpecs.parseGestureData(data, xl, yl, zl);
			if (this.invalid){
				Logger.warn("M", "bad data for gesture " + name);
			}else{ 
				this.count = xl.size();
				this.xs = new float[this.count];
				this.ys = new float[this.count];
				this.zs = new float[this.count];
				for(int i = 0; i < this.count; i++){
					this.xs[i] = (Float) xl.get(i);
					this.ys[i] = (Float) yl.get(i);
					this.zs[i] = (Float) zl.get(i);
				}
				this.curX = this.xs[0];
				this.curY = this.ys[0];
				this.curZ = this.zs[0];
			}
		
	}

	private void reset(){
		this.step = 0;
		this.curX = this.xs[0];
		this.curY = this.ys[0];
		this.curZ = this.zs[0];
	}

	public final void setActive(boolean active){
		if (this.active && !active){
			reset();
		}
		this.active = active;
	} 

	public final boolean getActive(){
		return this.active;
	} 

	/**
	 * All three axes must be strictly within tolerance: with tolerance 2 and target (0, 9, 0), the
	 * reading (1, 8.5, 0.5) matches but (3, 9, 0) does not. curTime must use the same units as
	 * timeout.
	 */
	public final boolean update(float x, float y, float z, long curTime){
		//check if matches sought next in sequence
		boolean matchDetected = 
			Math.abs(this.curX - x) < this.tolerance && 
			Math.abs(this.curY - y) < this.tolerance &&
			Math.abs(this.curZ - z) < this.tolerance;

			if (matchDetected){
				// step matched
				this.mismatchStartTime = Long.MAX_VALUE;

				this.step++;

				// With three points, the third match makes step 3 and returns true before the
				// arrays are indexed past their end.
				if (this.step == this.count){
					reset();
					return true;
				}

				this.curX = this.xs[this.step];
				this.curY = this.ys[this.step];
				this.curZ = this.zs[this.step];
			}else{
				// not matched
				// if in progress of sequence matching, check timeout

				if (this.step > 0){
					if (this.mismatchStartTime == Long.MAX_VALUE){
						this.mismatchStartTime = curTime; // start timer
					}
					if (curTime - this.mismatchStartTime > this.timeout){
						reset();
						this.mismatchStartTime = Long.MAX_VALUE;
					}
				}
			}
		return false;
	}
}
