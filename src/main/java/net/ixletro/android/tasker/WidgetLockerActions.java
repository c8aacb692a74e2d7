/*
 * Three action strings under one prefix, for locked, unlocked, and hidden events.
 */
package net.ixletro.android.tasker;

final class WidgetLockerActions
{
  public static final String[] widgetLockerActions = { "com.teslacoilsw.widgetlocker.intent.LOCKED", "com.teslacoilsw.widgetlocker.intent.UNLOCKED", "com.teslacoilsw.widgetlocker.intent.HIDDEN" };
}
