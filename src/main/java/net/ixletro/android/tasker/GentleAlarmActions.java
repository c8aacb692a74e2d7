/*
 * Two tables: three action strings under one prefix, and four upper-case state names. They differ
 * in length, so one can't be indexed by a position in the other.
 */
package net.ixletro.android.tasker;

final class GentleAlarmActions
{
  public static final String[] gentleAlarmActions = { "com.mobitobi.android.gentlealarm.ALARM_BEGIN", "com.mobitobi.android.gentlealarm.ALARM_SNOOZED", "com.mobitobi.android.gentlealarm.ALARM_DISMISSED" };
  public static final String[] gentleAlarmStates = { "MAINALARM", "PREALARM", "SNOOZE", "SAFEALARM" };
}
