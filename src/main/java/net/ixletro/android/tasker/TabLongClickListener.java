/*
 * Long-press handler for one tab that passes the index to the strip's listener when one is set.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class TabLongClickListener implements View.OnLongClickListener {
    final TabStrip strip;
    final int tabIndex;

    TabLongClickListener(TabStrip tabStrip, int i) {
        this.strip = tabStrip;
        this.tabIndex = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.strip.listener != null) {
            this.strip.listener.onTabLongPress(this.tabIndex);
        }
        // Returns true even with no listener, which tells Android the long press was consumed.
        return true;
    }
}
