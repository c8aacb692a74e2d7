package net.ixletro.android.tasker;

/**
 * The way a shape's gradient runs from its start colour to its end colour. Stored by ordinal in
 * param 1 of the shape elements, so the order must stay fixed.
 */
public enum GradientDirection
{
	LinearVertical,
	LinearHorizontal,
	LinearTopLeft,
	LinearTopRight,
	Radial
}
