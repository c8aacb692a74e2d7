package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;

/**
 * Handles a tap on a context slot of a profile row: it reports it with the context's type,
 * highlights the icon, then queues postAction on the icon.
 */
final class ContextClickListener implements View.OnClickListener
{
	final ImageView icon;
	final ProfileListAdapter adapter;
	final Runnable postAction;

	final int position, contextType;

	ContextClickListener(ProfileListAdapter adapter, int position, int contextType, ImageView icon, Runnable postAction)
	{
		this.adapter = adapter;
		this.position = position;
		this.contextType = contextType;
		this.icon = icon;
		this.postAction = postAction;
	}

	@Override
	public final void onClick(View v)
	{
		adapter.clickListener.onContextItem(position, contextType, false);
		icon.setBackgroundResource(R.drawable.notquitetransparent);
		icon.post(postAction);
	}
}
