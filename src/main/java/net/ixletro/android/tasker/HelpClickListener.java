/*
 * Clicking shows an OK dialog that uses the radio dialog's current title resource and passes on
 * the help id given at construction.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class HelpClickListener implements View.OnClickListener
{
	final RadioDialog dialog;
	final int position;
	HelpClickListener(RadioDialog dialog, int position)
	{
		this.dialog = dialog;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v)
	{
		DialogHelper.showOkDialog(dialog.getContext(), dialog.titleRes, position);
	}

	
}
