/*
 * Three sync action strings sharing one package prefix.
 */
package net.ixletro.android.tasker;

final class TodorooSyncActions
{
  public static final String[] syncActions = { "com.todoroo.astrid.gtasks.SYNC", "com.todoroo.astrid.producteev.SYNC", "com.todoroo.astrid.actfm.SYNC" };
}
