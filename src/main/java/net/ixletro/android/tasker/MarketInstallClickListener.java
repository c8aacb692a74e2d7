/*
 * Dialog button handler that can open a store page for a package, then always finishes the
 * activity.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketInstallClickListener
  implements DialogInterface.OnClickListener
{
  final Kid activity;
  final boolean installFromMarket;
  final String packageName;
  
  MarketInstallClickListener(Kid activity, boolean installFromMarket, String packageName)
  {
    this.activity = activity;
    this.installFromMarket = installFromMarket;
    this.packageName = packageName;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    if (installFromMarket)
    {
      Intent intent = new Intent();
      intent.setData(Uri.parse("market://details?id=" + this.packageName));
      this.activity.startActivity(intent);
    }
    // The activity finishes whether or not the store page was launched.
    this.activity.finish();
  }
}
