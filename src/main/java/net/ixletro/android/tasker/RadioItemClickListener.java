/*
 * Stores the tapped row as the dialog's selection and closes the dialog. When a locked row is in
 * use, the lock first moves to the tapped row and the rows are redrawn.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class RadioItemClickListener implements AdapterView.OnItemClickListener
{
	final RadioDialog dialog;
	RadioItemClickListener(RadioDialog dialog)
	{
		this.dialog = dialog;
	}
	
  	@Override
	public final void onItemClick(AdapterView av, View v, int position, long id)
	{
		dialog.selectedIndex = position;
		if (dialog.lockedIndex != -1)
		{
			dialog.lockedIndex = dialog.selectedIndex;
			dialog.listView.invalidateViews();
		}
		dialog.dismiss();
	}
}
