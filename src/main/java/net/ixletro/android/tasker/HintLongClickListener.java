package net.ixletro.android.tasker;

import android.view.View;

/**
 * A long tap on the hint of an empty task: opens the action item menu (paste, add) at the first
 * position.
 */
final class HintLongClickListener implements View.OnLongClickListener
{
	final MacroEditView view;

	HintLongClickListener(MacroEditView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		MacroEditView.clearSelectedIndex(view, 0);
		view.parentActivity.showDialog(MacroEditView.DIALOG_ACTION_ITEM);
		return true;
	}
}
