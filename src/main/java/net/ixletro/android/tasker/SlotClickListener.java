package net.ixletro.android.tasker;

import android.view.View;

/**
 * Handles a tap on a profile row's slot button: it tells the click handler.
 */
final class SlotClickListener implements View.OnClickListener
{
	final ProfileListAdapter adapter;
	final int position;

	SlotClickListener(ProfileListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v)
	{
		adapter.clickListener.onSlotClick(position);
	}
}
