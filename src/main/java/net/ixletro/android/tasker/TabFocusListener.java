/*
 * Focus handler for one tab: it records which tab holds focus in the strip and redraws the tab
 * backgrounds.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TabFocusListener implements View.OnFocusChangeListener {
    final TabStrip strip;
    final int tabIndex;

    TabFocusListener(TabStrip tabStrip, int i) {
        this.strip = tabStrip;
        this.tabIndex = i;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.strip.focusedTab = this.tabIndex;
        } else if (this.strip.focusedTab == this.tabIndex) {
            this.strip.focusedTab = -1;
        }
        this.strip.refreshTabs();
    }
}
