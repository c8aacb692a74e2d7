package net.ixletro.android.tasker;

/**
 * The direction a slider (MySeekBar) runs in. Stored by ordinal in param 1 of SliderElement.
 */
public enum Orientation
{
	Horizontal,
	Vertical
}
