package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Handles a tap on a profile row's name: it collapses the row to its name, or expands it again
 * (the profile's exclusive flag), binds the row anew in place, fades it in when animation is on,
 * and then tells the selection handler.
 */
final class ProfileItemClickListener implements View.OnClickListener
{
	final ProfileListAdapter adapter;
	final int position;
	final Context context;
	final ProfileViewHolder holder;
	final ViewGroup parent;

	ProfileItemClickListener(ProfileListAdapter adapter, int position, Context context, ProfileViewHolder holder, ViewGroup parent)
	{
		this.adapter = adapter;
		this.position = position;
		this.context = context;
		this.holder = holder;
		this.parent = parent;
	}

	@Override
	public final void onClick(View v)
	{
		TaskerProfile profile = (TaskerProfile) adapter.getItem(position);
		if (profile == null)
			return;

		profile.toggleExclusive();

		// rowLayout is the row's root, so getView binds the same row again.
		adapter.getView(position, holder.rowLayout, parent);
		if (adapter.isAnimationEnabled())
			holder.rowLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein));

		adapter.selectionHandler.onProfileSelected(position, false);
	}
}
