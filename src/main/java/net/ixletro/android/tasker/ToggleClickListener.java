/*
 * Click handler that keeps the config rows' enabled state in step with a checkbox.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ToggleClickListener
  implements View.OnClickListener
{
  final KidConfig config;
  
  ToggleClickListener(KidConfig config)
  {
    this.config = config;
  }
  
  public final void onClick(View view)
  {
    // Reads checkBoxes[4] on each click, enabling the rows when it is checked and disabling them
    // otherwise.
    this.config.setRowsEnabled(this.config.checkBoxes[4].isChecked());
  }
}
