package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of the task editor's action list: handled as the user's tap setting says.
 */
final class ActionItemClickListener implements AdapterView.OnItemClickListener
{
	final MacroEditView view;

	ActionItemClickListener(MacroEditView view)
	{
		this.view = view;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		MacroEditView.onActionClicked(view, position, false);
	}
}
