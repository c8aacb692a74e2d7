package net.ixletro.android.tasker;

/**
 * Told of taps and long presses on the parts of a profile row: its task slots, its context slots
 * and its slot button. The main activity implements it and hands it to
 * ProfileListAdapter.setHandlers.
 */
public interface ProfileClickHandler
{
	/**
	 * Task slot subIndex (0 the enter task, 1 the exit task) of the profile at list position
	 * position was tapped, or long pressed when isLong.
	 */
	void onSubItem(int position, int subIndex, boolean isLong);

	/**
	 * The context of type contextType (the TaskerContext type, 0 app to 7 event) of the profile
	 * at list position position was tapped, or long pressed when isLong.
	 */
	void onContextItem(int position, int contextType, boolean isLong);

	/**
	 * The slot button of the profile at list position position was tapped.
	 */
	void onSlotClick(int position);
}
