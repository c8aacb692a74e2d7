/*
 * Two action strings under one prefix, for started and ended events.
 */
package net.ixletro.android.tasker;

final class PomodroidoActions
{
  public static final String[] pomodroidoActions = { "net.artifix.pomodroido.intent.STARTED", "net.artifix.pomodroido.intent.ENDED" };
}
