/*
 * Forwards a short tap on a task area to the adapter's click handler with the row position and
 * task slot. It then highlights the icon and posts postAction to run later on the icon's queue.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;

final class ProfileClickListener implements View.OnClickListener
{
	final ImageView icon;
	final ProfileListAdapter adapter;
	final Runnable postAction;
	
	final int position, subIndex;
	
	ProfileClickListener(ProfileListAdapter adapter, int position, int subIndex, ImageView icon, Runnable postAction)
	{
		this.adapter = adapter;
		this.position = position;
		this.subIndex = subIndex;
		this.icon = icon;
		this.postAction = postAction;
	}
	@Override
	public final void onClick(View v)
	{
		// adapter.clickListener must have been set by setHandlers before any tap arrives.
		adapter.clickListener.onSubItem(position, subIndex, false);
		icon.setBackgroundResource(R.drawable.notquitetransparent);
		icon.post(postAction);
	}
}
