/*
 * Closes the given Kid activity when its dialog is cancelled.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class FinishOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final Kid activity;
  
  FinishOnCancelListener(Kid activity)
  {
    this.activity = activity;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    // Finishing here means backing out of the dialog also leaves the screen.
    this.activity.finish();
  }
}
