package net.ixletro.android.tasker;

import android.widget.ListView;

/**
 * The main screen's selector: brings a position of its item list into view and selects it.
 * TaskerPositionRunnable posts select to run later.
 */
final class ListSelector
{
	private final ListView list;

	ListSelector(ListView list)
	{
		this.list = list;
	}

	void select(int position)
	{
		list.setSelection(position);
	}
}
