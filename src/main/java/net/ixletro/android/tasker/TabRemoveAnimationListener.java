/*
 * Animation callback used by TabStrip.removeTab. Once the fade-out finishes, it moves the tab view
 * from fromTab to toTab, then fades in the view that now sits at fromTab.
 */
package net.ixletro.android.tasker;

import android.content.Context;

final class TabRemoveAnimationListener extends AnimationHelper {
    final TabStrip strip;
    final int fromTab;
    final int toTab;
    final Context context;

    TabRemoveAnimationListener(TabStrip tabStrip, int from, int to, Context context1) {
        this.strip = tabStrip;
        this.fromTab = from;
        this.toTab = to;
        this.context = context1;
    }

    @Override
    public final void onAnimationDone() {
        // moveTab also fixes up the strip's index fields and rebinds the tab listeners before the
        // fade-in starts.
        this.strip.moveTab(this.fromTab, this.toTab);
        AnimationHelper.startAnimationWithDelay(this.context, this.strip.getTabLayout(this.fromTab), R.anim.fadein, 0L, 450L);
    }
}
