/*
 * Enumerates eight sort modes; the constants carry no data or behavior.
 */
package net.ixletro.android.tasker;

public enum ProfileSortMode
    {
        ActiveAlpha,
        ActiveContext,

        EnabledAlpha,
        EnabledContext,

        Alpha,
        Context,

        Creation,
        User
    }
