/*
 * Handles closing of a SelectionDialog on the config screen, either saving and leaving or going
 * back to a line.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class ConfigDismissListener
  implements DialogInterface.OnDismissListener
{
  final KidConfig config;
  final ConfigItem firstItem;
  final ConfigItem secondItem;
  
  ConfigDismissListener(KidConfig config, ConfigItem firstItem, ConfigItem secondItem)
  {
    this.config = config;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
  }
  
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    // The dialog must be a SelectionDialog or this cast fails. A result of -1 saves firstItem and
    // finishes the screen; any other result keeps it open and selects secondItem's line in the
    // first text view.
    if (((SelectionDialog)paramDialogInterface).getResult() == -1)
    {
      this.config.saveConfig(this.firstItem);
      this.config.finish();
    }
    else
    {
      TaskerUtils.selectLine(this.config.textViews[0], this.secondItem.getLineNumber());
    }
  }
}
