/*
 * Long-press counterpart of the task tap listener: it reports the row position and task slot to
 * the adapter's click handler with the long flag set, highlights the icon and posts postAction. It
 * returns true so the press counts as consumed.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.ImageView;

final class ProfileLongClickListener implements View.OnLongClickListener
{
	final ImageView icon;
	final ProfileListAdapter adapter;
	final Runnable postAction;
	
	final int position, subIndex;
	
	ProfileLongClickListener(ProfileListAdapter adapter, int position, int subIndex, ImageView icon, Runnable postAction)
	{
		this.adapter = adapter;
		this.position = position;
		this.subIndex = subIndex;
		this.icon = icon;
		this.postAction = postAction;
	}
	@Override
	public final boolean onLongClick(View v)
	{
		adapter.clickListener.onSubItem(position, subIndex, true);
		icon.setBackgroundResource(R.drawable.notquitetransparent);
		icon.post(postAction);
		return true;
	}
}
