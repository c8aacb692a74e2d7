package net.ixletro.android.tasker;

/**
 * Told the size a scene view was laid out at, when the size is first known or changes.
 */
public interface LayoutListener
{
	void onLayout(int width, int height);
}
