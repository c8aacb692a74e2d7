package net.ixletro.android.tasker;

import android.view.View;

/**
 * Handles a long press on a profile row's name: it tells the selection handler.
 */
final class ProfileItemLongClickListener implements View.OnLongClickListener
{
	final ProfileListAdapter adapter;
	final int position;

	ProfileItemLongClickListener(ProfileListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		adapter.selectionHandler.onProfileSelected(position, true);
		// Consumes the long press, so no click follows it.
		return true;
	}
}
