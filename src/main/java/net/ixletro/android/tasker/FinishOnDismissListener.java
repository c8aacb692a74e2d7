/*
 * Finishes the Kid activity on any dismissal of the dialog, including one that follows a cancel.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class FinishOnDismissListener
  implements DialogInterface.OnDismissListener
{
  final Kid activity;
  
  FinishOnDismissListener(Kid activity)
  {
    this.activity = activity;
  }
  
  public final void onDismiss(DialogInterface dialog)
  {
    this.activity.finish();
  }
}
