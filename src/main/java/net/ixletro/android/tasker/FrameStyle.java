package net.ixletro.android.tasker;

/**
 * How MyRelativeLayout draws the editor frame around an element.
 */
public enum FrameStyle
{
	ShortSquareDots
}
