/*
 * Holds one list row's icon, name and description views, so RadioDialogAdapter can reuse them
 * without looking them up again.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
	final RadioDialogAdapter adapter;
	ImageView iconView;
	TextView nameView;
	TextView descrView;

	ViewHolder(RadioDialogAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
}
