/*
 * Three string tables of eight entries each: app package names, broadcast actions ending in
 * ALARM_ALERT, and actions ending in ALARM_DONE. Because the lengths match, an index found in one
 * table can be used on the other two.
 */
package net.ixletro.android.tasker;

final class AlarmClockApps
{
  public static final String[] alarmClockPackages = { "com.android.alarmclock", "com.motorola.blur.alarmclock", "com.htc.android.worldclock", "com.android.deskclock", "com.google.android.deskclock", "com.sec.android.app.clockpackage", "com.neddashfox.nightclockdonate", "com.lge.clock" };
  /**
   * Entry 5 does not share its prefix with entry 5 of alarmClockPackages, so an action can't be
   * built from its package name.
   */
  public static final String[] alarmAlertActions = { "com.android.alarmclock.ALARM_ALERT", "com.motorola.blur.alarmclock.ALARM_ALERT", "com.htc.android.worldclock.ALARM_ALERT", "com.android.deskclock.ALARM_ALERT", "com.google.android.deskclock.ALARM_ALERT", "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT", "com.neddashfox.nightclockdonate.ALARM_ALERT", "com.lge.clock.ALARM_ALERT" };
  public static final String[] alarmDoneActions = { "com.android.alarmclock.ALARM_DONE", "com.motorola.blur.alarmclock.ALARM_DONE", "com.htc.android.worldclock.ALARM_DONE", "com.android.deskclock.ALARM_DONE", "com.google.android.deskclock.ALARM_DONE", "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE", "com.neddashfox.nightclockdonate.ALARM_DONE", "com.lge.clock.ALARM_DONE" };
}
