/*
 * Callbacks from TabStrip's per-tab listeners: a requested change from one index to another, which
 * returns true to allow it; a vertical drag on a tab with direction -1, 0 or 1 and whether the
 * gesture ended; and a long press.
 */
package net.ixletro.android.tasker;

public interface TabStripListener {
    boolean onTabChangeRequested(int i, int i2);

    void onTabDrag(int i, int i2, boolean z);

    void onTabLongPress(int i);
}
