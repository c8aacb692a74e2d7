/*
 * Click handler that asks the config activity to show the dialog with id 15.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ShowDialog15ClickListener
  implements View.OnClickListener
{
  final KidConfig config;
  
  ShowDialog15ClickListener(KidConfig config)
  {
    this.config = config;
  }
  
  public final void onClick(View view)
  {
    this.config.showDialog(15);
  }
}
