/*
 * Sides to round; their order must match the rows of ThemeUtils.cornerMasks.
 */
package net.ixletro.android.tasker;

public enum GradientSide
{
    All,
    Left,
    Right,
    Top,
    Bottom,
    None
}
