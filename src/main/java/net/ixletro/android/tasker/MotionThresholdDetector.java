/*
 * Counts how often a motion value crosses a threshold with a change of sign, and returns true once
 * the count exceeds a limit. Direction, threshold index and count limit come from the event
 * context, and the thresholds are fixed percentages of maxAccelIn. After a report, updates return
 * false until more than 1,000,000,000 units of curTime have passed. Below the threshold, the count
 * clears once the last counted reading is older than that.
 */
package net.ixletro.android.tasker;

final class MotionThresholdDetector {
	private float[] thresholds;
	private final float[] baseThresholds;
	private long lastTime;
	int axis;
	private boolean engaged;
	private long cooldownTime;
	private int count;
	private float lastValue;
	private int countLimit;
	private int direction;
	final MonitorService service;
	private int thresholdIndex;

	/**
	 * E.g. maxAccelIn 20 gives thresholds 9, 6.6, 5, 2 and 0.3; index 1 means the value must
	 * exceed 6.6 in absolute size.
	 */
	public MotionThresholdDetector(MonitorService service, int axisIn, EventContext contextIn, float maxAccelIn) {
		this.service = service;
		this.baseThresholds = new float[] {
			45f, 33f, 25f, 10f, 1.5f
		};
		this.engaged = false;
		this.axis = axisIn;
		this.thresholdIndex = contextIn.getIntArg(1).getValue();
		this.direction = contextIn.getIntArg(0).getValue();
		this.countLimit = contextIn.getIntArg(2).getValue();
		this.thresholds = new float[this.baseThresholds.length];
		for (int i = 0; i < this.baseThresholds.length; i++) {
			this.thresholds[i] = this.baseThresholds[i] / 100f * maxAccelIn;
		}
		reset();
	}

	private void reset() {
		this.count = 0;
		this.cooldownTime = 0L;
		this.lastValue = Float.MAX_VALUE;
		this.lastTime = Long.MAX_VALUE;
	}

	public final void setEngaged(boolean newActiveStatus) {
		if (this.engaged && !newActiveStatus) {
			reset();
		}
		this.engaged = newActiveStatus;
	}

	public final boolean getEngaged() {
		return this.engaged;
	}

	public final boolean update(float totalMagnitude, float x, float y, long curTime) {
		if (curTime - this.cooldownTime <= 1000000000L) {
			return false;
		}
		float value = totalMagnitude;
		// Direction 0 uses the total magnitude, 1 uses y, and any other value uses x.
		if (this.direction != 0) {
			if (this.direction == 1) {
				value = y;
			} else {
				value = x;
			}
		}
		if (Math.abs(value) > this.thresholds[this.thresholdIndex]) {
			//above threshold - possibly count
			if (this.lastValue == Float.MAX_VALUE || (this.lastValue >= 0f && value < 0f) || (this.lastValue < 0f && value >= 0f)) {
				this.count++;
				this.lastValue = value;
				this.lastTime = curTime;
			}
			if (this.count > this.countLimit) {
				reset();
				this.cooldownTime = curTime;
				return true;
			}
		} else if (curTime - this.lastTime > 1000000000L) {
			reset();
		}
		return false;
	}
}
