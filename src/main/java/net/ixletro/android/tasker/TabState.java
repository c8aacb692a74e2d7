package net.ixletro.android.tasker;

/**
 * The visual states a tab can be in. refreshTabs picks one per tab, and its ordinal indexes
 * TabStrip's array of background drawables.
 */
public enum TabState {
    Normal,
    Current,
    Selected,
    Pressed
}
