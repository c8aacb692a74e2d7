package net.ixletro.android.tasker;

/**
 * Told when the name of a profile row is tapped or long pressed. A tap has already collapsed or
 * expanded the row (the profile's exclusive flag) when this is called. The main activity
 * implements it and hands it to ProfileListAdapter.setHandlers.
 */
public interface ProfileSelectionHandler
{
	/**
	 * The name of the profile at list position position was tapped, or long pressed when isLong.
	 */
	void onProfileSelected(int position, boolean isLong);
}
