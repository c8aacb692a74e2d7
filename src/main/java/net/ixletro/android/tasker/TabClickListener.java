/*
 * Click handler for one tab. Clicking a tab other than the current one switches to it unless a
 * listener vetoes the change; clicking the current tab does nothing.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final TabStrip strip;
    final int tabIndex;

    TabClickListener(TabStrip tabStrip, int i) {
        this.strip = tabStrip;
        this.tabIndex = i;
    }

    @Override
    public final void onClick(View view) {
        if (this.strip.currentTab != this.tabIndex) {
            // With no listener the switch always happens; otherwise onTabChangeRequested receives
            // the old and the new index, and must return true.
            if (this.strip.listener == null || this.strip.listener.onTabChangeRequested(this.strip.currentTab, this.tabIndex)) {
                this.strip.setCurrentTab(this.tabIndex);
            }
        }
    }
}
