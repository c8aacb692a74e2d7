package net.ixletro.android.tasker;

/**
 * Told of the presses and releases on a profile row while the list is in User sort mode, where
 * its rows can be dragged into a new order. The main activity implements it and hands it to
 * ProfileListAdapter.setHandlers.
 */
public interface ProfileTouchHandler
{
	/**
	 * action is MotionEvent.ACTION_DOWN or ACTION_UP at x, y in the touched view of the profile at
	 * list position position; onSlot is true when the view is the row's slot button, false when
	 * it is the name.
	 */
	void handleTouch(int position, int action, float x, float y, boolean onSlot);
}
