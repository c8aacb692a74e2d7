/*
 * Three package names; the first one also prefixes the orientation-state action and the in-range
 * extra.
 */
package net.ixletro.android.tasker;

final class ScreeblPackages
{
  public static final String[] screeblPackages = { "com.keyes.screebl.full", "alex.munteanu.totalscreencontrol", "alex.munteanu.totalscreen.trial" };
  /**
   * screeblPackages is declared above, so it is already set when these fields are built from entry
   * 0.
   */
  public static final String orientationStateAction = screeblPackages[0] + ".api.intent.cmd.BROADCAST_ORIENTATION_STATE";
  public static final String inRangeStatusExtra = screeblPackages[0] + ".api.extra.IN_RANGE_STATUS";
}
