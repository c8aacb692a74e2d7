package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards presses and releases on a profile row's slot button to the touch handler, only in
 * User sort mode, as ProfileTouchListener does for the name.
 */
final class SlotTouchListener implements View.OnTouchListener
{
	final ProfileListAdapter adapter;
	final int position;

	SlotTouchListener(ProfileListAdapter adapter, int position)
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
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				adapter.touchHandler.handleTouch(position, action, event.getX(), event.getY(), true);
		}
		// Returns false so the click listener on the button still fires.
		return false;
	}
}
