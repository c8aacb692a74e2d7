/*
 * Dialog button handler that opens a stored URL with a VIEW intent and then finishes the activity.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUrlClickListener
  implements DialogInterface.OnClickListener
{
  final Kid activity;
  final String url;
  
  OpenUrlClickListener(Kid activity, String url)
  {
    this.activity = activity;
    this.url = url;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    // The activity is finished right after the start attempt, whatever its outcome.
    TaskerUtils.startActivitySafely(this.activity, new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
    this.activity.finish();
  }
}
