/*
 * Gradient directions; their order must match the rows of ThemeUtils.directionVectors.
 */
package net.ixletro.android.tasker;

public enum GradientDirection2
{
    LeftRight,
    RightLeft,
    TopBottom,
    BottomTop,
    TopLeftBottomRight
}
