package net.ixletro.android.tasker;

import android.widget.ImageView;

/**
 * Posted on a slot icon of a profile row after a tap or long press highlighted it
 * (notquitetransparent): it takes the highlight away again. Serves the context slots and the
 * enter/exit icons of the task slots.
 */
final class ContextIconRunnable implements Runnable
{
	final ImageView icon;

	/**
	 * The adapter is taken in the callers' form; the icon alone is needed.
	 */
	ContextIconRunnable(ProfileListAdapter adapter, ImageView icon)
	{
		this.icon = icon;
	}

	@Override
	public final void run()
	{
		icon.setBackgroundDrawable(null);
	}
}
