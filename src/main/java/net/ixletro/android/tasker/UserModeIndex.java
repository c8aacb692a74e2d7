/*
 * Ordinal of ProfileSortMode.User, computed when the class first loads.
 */
package net.ixletro.android.tasker;

final class UserModeIndex
{
  public static final int userModeIndex = ProfileSortMode.User.ordinal();
}
