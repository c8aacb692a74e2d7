package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;

/**
 * Handles a long press on a context slot of a profile row: it reports it with the context's
 * type, highlights the icon, then queues postAction on the icon.
 */
final class ContextLongClickListener implements View.OnLongClickListener
{
	final ImageView icon;
	final ProfileListAdapter adapter;
	final Runnable postAction;

	final int position, contextType;

	ContextLongClickListener(ProfileListAdapter adapter, int position, int contextType, ImageView icon, Runnable postAction)
	{
		this.adapter = adapter;
		this.position = position;
		this.contextType = contextType;
		this.icon = icon;
		this.postAction = postAction;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		adapter.clickListener.onContextItem(position, contextType, true);
		icon.setBackgroundResource(R.drawable.notquitetransparent);
		icon.post(postAction);
		// Consumes the long press, so no click follows it.
		return true;
	}
}
