/*
 * Six action strings under one prefix: three for video, two for photo, and one to stop the app.
 */
package net.ixletro.android.tasker;

final class DailyRoadsActions
{
  public static final String[] dailyRoadsActions = { "com.dailyroads.intent.action.START_VIDEO", "com.dailyroads.intent.action.STOP_VIDEO", "com.dailyroads.intent.action.RETAIN_VIDEO", "com.dailyroads.intent.action.START_PHOTO", "com.dailyroads.intent.action.STOP_PHOTO", "com.dailyroads.intent.action.STOP_APP" };
}
