/*
 * Click handler that asks the config screen to add a row holding "p" and an empty value, placed at
 * the current position of its container in the row list.
 */
package net.ixletro.android.tasker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AddViewClickListener
  implements View.OnClickListener
{
  final KidConfig config;
  final ViewGroup container;
  final LayoutInflater inflater;
  
  AddViewClickListener(KidConfig config, ViewGroup container, LayoutInflater inflater)
  {
    this.config = config;
    this.container = container;
    this.inflater = inflater;
  }
  
  public final void onClick(View view)
  {
    // The index is read when the click happens, so rows added or removed earlier are already
    // counted.
    this.config.addRow(this.inflater, "p", "", this.config.rowContainer.indexOfChild(this.container));
  }
}
