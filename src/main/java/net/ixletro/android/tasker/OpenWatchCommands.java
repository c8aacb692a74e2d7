/*
 * Five button command strings under one prefix: play/pause, FF, RW, volume up, and volume down.
 */
package net.ixletro.android.tasker;

final class OpenWatchCommands
{
  public static final String[] openWatchCommands = { "com.smartmadsoft.openwatch.command.BUTTON_PLAYPAUSE", "com.smartmadsoft.openwatch.command.BUTTON_FF", "com.smartmadsoft.openwatch.command.BUTTON_RW", "com.smartmadsoft.openwatch.command.BUTTON_VOLUME_UP", "com.smartmadsoft.openwatch.command.BUTTON_VOLUME_DOWN" };
}
