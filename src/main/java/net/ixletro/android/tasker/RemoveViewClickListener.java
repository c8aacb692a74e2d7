/*
 * Click handler that removes the layout it was built with from the config screen's row container.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.LinearLayout;

final class RemoveViewClickListener
  implements View.OnClickListener
{
  final KidConfig config;
  final LinearLayout layout;
  
  RemoveViewClickListener(KidConfig config, LinearLayout layout)
  {
    this.config = config;
    this.layout = layout;
  }
  
  public final void onClick(View view)
  {
    this.config.rowContainer.removeView(this.layout);
  }
}
