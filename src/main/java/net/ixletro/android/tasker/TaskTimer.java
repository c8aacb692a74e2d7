/*
 * Counts a duration in days, hours, minutes and seconds down against the wall clock. The init
 * fields hold the starting duration and the other four hold the time left. reset copies the init
 * fields into the remaining fields and stops the timer; start records the clock; each tick
 * subtracts the whole seconds elapsed and splits the rest back into fields. With repeat set,
 * reaching zero reloads the starting duration and keeps running. createTab and the
 * ActionDataReader constructor save and restore every field, and getTickInterval suggests the wait
 * before the next tick.
 */
package net.ixletro.android.tasker;

import java.util.regex.Pattern;

public final class TaskTimer implements TabFactory {
	
	private int initDays = 0, initHours = 0, initMinutes = 0, initSeconds = 0;
	private boolean repeat = false;
	private long lastUpdate;
	
	private int state = ST_NONE;
	private static final int ST_NONE = 0;
	private static final int ST_RUNNING = 1;

	private int days, hours, minutes, seconds;

	public TaskTimer(int totalSeconds) {

		// Example: 90061 gives 1 day, which leaves 3661; that gives 1 hour, leaving 61; that gives
		// 1 minute and 1 second. repeat stays false here.
		int remSeconds = totalSeconds;
		initDays = remSeconds / 86400;
		remSeconds = (int)(remSeconds - initDays*86400L);
		initHours = remSeconds / 3600;
		remSeconds = (int)(remSeconds - initHours*3600L);
		initMinutes = remSeconds / 60;
		remSeconds = (int)(remSeconds - initMinutes*60L);
		initSeconds = remSeconds;

		this.state = ST_NONE;
		reset();
	}

	public TaskTimer(int days, int hours, int minutes, int seconds, boolean repeat) {
		this.initDays = days;
		this.initHours = hours;
		this.initMinutes = minutes;
		this.initSeconds = seconds;
		this.repeat = repeat;

		this.state = ST_NONE;
		reset();
	}
	
	// create from string
	public TaskTimer(String s) {
		// Expects four fields in the format toString produces, for example "01 : 02 : 03 : 04".
		// Fewer fields throw an ArrayIndexOutOfBoundsException, and repeat is not read from the
		// text.
		String[] fields = s.split(Pattern.quote(" : "));
		
		this.initDays = TaskerUtils.parseInteger(fields[0]);
		this.initHours = TaskerUtils.parseInteger(fields[1]);
		this.initMinutes = TaskerUtils.parseInteger(fields[2]);
		this.initSeconds = TaskerUtils.parseInteger(fields[3]);
		
		this.state = ST_NONE;
		reset();
	}
	
	public TaskTimer() { 
		reset();
	}
	
	/**
	 * Restores lastUpdate and state as well, so a timer saved while running keeps counting from
	 * the stored lastUpdate instead of restarting. The keys must match createTab.
	 */
	public TaskTimer(ActionDataReader es) {
		this.initDays = es.getInt("id");
		this.initHours = es.getInt("ih");
		this.initMinutes = es.getInt("im");
		this.initSeconds = es.getInt("is");
		
		this.days = es.getInt("d");
		this.hours = es.getInt("h");
		this.minutes = es.getInt("m");
		this.seconds = es.getInt("s");
			
		this.repeat = es.getBoolean("rp");
		this.lastUpdate = es.getLong("lu");
		this.state = es.getInt("st");
		
	}
	
	public final int getTotalSeconds() {
		// Example: 1 day, 2 hours, 3 minutes and 4 seconds gives 86400 + 7200 + 180 + 4 = 93784.
		return (days*86400) + (hours*3600) + (minutes*60) + seconds;
	}
	
	/**
	 * Returns true on the tick where the countdown reaches zero. Elapsed time is counted in whole
	 * seconds since start(), and any leftover fraction of a second carries over to the next tick.
	 */
	public final boolean tick() {
		boolean complete = false;
		if (state == ST_RUNNING) {
			long now = System.currentTimeMillis();
			long elapsed = (now - lastUpdate) / 1000;
			long remain = getTotalSeconds() - elapsed;
			// The remaining fields are rewritten from remain on each tick, and lastUpdate moves
			// forward by the counted seconds, so no second is subtracted twice.
			lastUpdate += elapsed * 1000L;

			if (remain <= 0) {
				complete = true;
				
				if (repeat) {
					// reset leaves the timer stopped, so state is set back to running. Any
					// overshoot past zero is dropped, and the next cycle counts from the advanced
					// lastUpdate.
					reset();
					state = ST_RUNNING;
				}
				else {
					// A non-repeating timer ends at zero and stopped, so later ticks return false.
					days = hours = minutes = seconds = 0;
					state = ST_NONE;
				}
			}
			else  {
				// Example: 65 seconds left with 2 elapsed gives remain 63, which becomes 0 days, 0
				// hours, 1 minute and 3 seconds.
				days = (int)(remain / 86400);
				remain = remain - days*86400L;
				
				hours = (int)(remain / 3600);
				remain = remain - hours*3600L;
				
				minutes = (int)(remain / 60);
				remain = remain - minutes*60L;
				
				seconds = (int)remain;
							
			}
		}
		return complete;
	}
	
	public final int getInitDays() {
		return this.initDays;
	}
	
	public final int getInitHours() {
		return this.initHours;
	}
	
	public final int getInitMinutes() {
		return this.initMinutes;
	}	
	
	public final int getInitSeconds() {
		return this.initSeconds;
	}	
	
	public final boolean isRepeat() { return repeat; }

	public final void start() {
		state = ST_RUNNING;
		lastUpdate = System.currentTimeMillis();
	}

	public final void stop() {
		state = ST_NONE;
	}
	
	/**
	 * True only when the timer is stopped and its time differs from the start, for example when
	 * paused partway through.
	 */
	public final boolean hasChanged() {
		return
			!isRunning() &&
			!(seconds == initSeconds && 
				hours == initHours &&
				minutes == initMinutes && 
				days == initDays
			);
	}
	
	@Override
	public final ActionDataReader createTab(int version) {
		ActionDataReader es = new ActionDataReader("TaskTimer", 1);
		es.putInt("d", days);
		es.putInt("h", hours);
		es.putInt("m", minutes);
		es.putInt("s", seconds);
		es.putInt("id", initDays);
		es.putInt("ih", initHours);
		es.putInt("im", initMinutes);
		es.putInt("is", initSeconds);
		es.putInt("st", state); 
		es.putBoolean("rp", repeat); 
		es.putLong("lu", lastUpdate); 
		return es;
	}
	
	public final boolean isRunning() {
		return (state == ST_RUNNING);
	}
	
	public final void reset() {
		this.days = initDays;
		this.hours = initHours;
		this.minutes = initMinutes;
		this.seconds = initSeconds;
		this.state = ST_NONE;
	}
	
	public final String getDaysText() {
		return TaskerUtils.twoDigits(days);
	}

	public final String getHoursText() {
		return TaskerUtils.twoDigits(hours);
	}

	public final String getMinutesText() {
		return TaskerUtils.twoDigits(minutes);
	}

	public final String getSecondsText() {
		return TaskerUtils.twoDigits(seconds);
	}
	
	/**
	 * Returns milliseconds. With the screen on: 120 seconds left gives 10 s and 125 gives 1 s.
	 * With the screen off, 300 gives 299 s. When PowerManagerMirror is not available: 7230 gives
	 * 7230 % 3600 = 30 s, 120 gives 60 s, and 23 gives 23 % 5 = 3 s. In each of these cases the
	 * next tick lands on an hour, minute or five-second boundary.
	 */
	public final long getTickInterval() {
		long interval = -1;
		long target = getTotalSeconds();
	
		// Under 2 seconds left, the timer is polled every second.
		if (target < 2)
			interval = 1;
		else {
			if (PowerManagerMirror.isAvailable()) {
				if (PowerManagerMirror.isScreenOn()) {
					long remainder = (target % 10);
					interval = (target > 60 && remainder == 0) ? 10 : 1;
				}
				else
					interval = target - 1;
			}
			else {
				if (days > 0) {
					interval = target % 86400L;
					if (interval <= 0)
						interval = 3600;
				}
				else if (hours > 0) {
					interval = target % 3600L;
					if (interval <= 0)
						interval = (hours == 1) ? 60 : 3600;
				}
				else if (minutes > 0) {
					interval = target % 60L;
					if (interval <= 0)
						interval = (minutes == 1) ? 5 : 60;
				}
				else {
					interval = (seconds > 10) ? 5 : 1;
					if (interval == 5) {
						interval = target % 5L;
						if (interval <= 0)
							interval = 5;
					}
				}
			}
		}
		return interval * 1000L;
	}
			
	@Override
	public final String toString() {
		// The " : "-separated output is what the String constructor parses.
		return TaskerUtils.twoDigits(days) + " : " + TaskerUtils.twoDigits(hours) + " : " + TaskerUtils.twoDigits(minutes) + " : " + TaskerUtils.twoDigits(seconds);
	}

}
