/*
 * Click handler that opens an OK dialog on the config screen, passing two int values that are
 * fixed when the listener is built.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ConfigValueClickListener
  implements View.OnClickListener
{
  final KidConfig config;
  final int firstValue;
  final int secondValue;
  
  ConfigValueClickListener(KidConfig config, int firstValue, int secondValue)
  {
    this.config = config;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }
  
  public final void onClick(View view)
  {
    DialogHelper.showOkDialog(this.config, this.firstValue, this.secondValue);
  }
}
