package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long tap on a row of the task editor's action list: felt, then handled as the user's long-tap
 * setting says.
 */
final class ActionLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MacroEditView view;

	ActionLongClickListener(MacroEditView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int position, long id)
	{
		MacroEditView.hapticFeedback(view);
		MacroEditView.onActionClicked(view, position, true);
		return true;
	}
}
