package net.ixletro.android.tasker;

/**
 * Told the index picked in a list or a number chosen in a dialog (an element of a scene, a
 * stroke width).
 */
public interface IndexCallback
{
	void onIndexSelected(int index);
}
