/*
 * Forwards only down and up touches on a profile name to the adapter's touch handler, and only
 * while the list is in user sort order. It always returns false, so the click and long-click
 * listeners on the same view still receive the event.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class ProfileTouchListener implements View.OnTouchListener
{
	final ProfileListAdapter adapter;
	final int position;
	
	ProfileTouchListener(ProfileListAdapter adapter, int position)			
	{
		this.adapter = adapter;
		this.position = position;			
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
			if (adapter.userSource)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					adapter.touchHandler.handleTouch(position, event.getAction(), event.getX(), event.getY(), false);
				}
				else if (action == MotionEvent.ACTION_UP)
					adapter.touchHandler.handleTouch(position, event.getAction(), event.getX(), event.getY(), false);
			}
			return false;
	}
}
