/*
 * Maps an API level to a display name through two index-matched tables.
 */
package net.ixletro.android.tasker;

final class AndroidVersions
{
  public static final String[] versionNames = { "1.6 / Donut", "2.0 / Eclair", "2.2 / Froyo", "2.3 / Gingerbread", "3.0 / HoneyComb", "4.0 / ICS", "4.1 / JellyBean" };
  public static final int[] versionApiLevels = { 4, 5, 8, 9, 11, 14, 16 };
  
  public static String getVersionName(int apiLevel)
  {
    // Both tables hold seven entries, so the position of apiLevel in versionApiLevels selects its
    // name.
    return versionNames[TaskerUtils.indexOfInt(apiLevel, versionApiLevels)];
  }
}
