/*
 * Ordinal of MatchMode.Contains, computed when the class loads.
 */
package net.ixletro.android.tasker;

final class ContainsModeIndex
{
  public static final int containsModeIndex = MatchMode.Contains.ordinal();
}
