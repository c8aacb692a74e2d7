/*
 * Three action strings under one prefix, for an alarm starting, being dismissed, and being
 * snoozed.
 */
package net.ixletro.android.tasker;

final class KaloerClockActions
{
  public static final String[] kaloerClockActions = { "org.kaloersoftware.kaloerclock.intents.ALARM_STARTED", "org.kaloersoftware.kaloerclock.intents.ALARM_DISMISSED", "org.kaloersoftware.kaloerclock.intents.ALARM_SNOOZED" };
}
