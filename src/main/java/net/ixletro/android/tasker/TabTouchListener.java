/*
 * Touch handler for one tab that drives the strip's pressed highlight and reports vertical drags.
 * On ACTION_DOWN (0) it records the point and marks the tab pressed. On ACTION_MOVE (2) it reports
 * any ongoing drag with finished false, and on ACTION_UP (1) it reports the final direction with
 * finished true. The strip redraws only when the pressed tab actually changes.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class TabTouchListener implements View.OnTouchListener {
    final TabStrip strip;
    /**
     * The down position, kept between events so move and up can measure how far the finger has
     * travelled.
     */
    private float downX;
    private float downY;
    final int tabIndex;

    TabTouchListener(TabStrip tabStrip, int i) {
        this.strip = tabStrip;
        this.tabIndex = i;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean justTouch = true;
        // Starts from the strip's current value, so a move that stays close keeps the tab pressed
        // without a redraw.
        int newPressedTab = this.strip.pressedTab;
        float eventY = event.getY();
        float eventX = event.getX();
        switch (event.getAction()) {
            case 0:
                this.downX = eventX;
                this.downY = eventY;
                newPressedTab = this.tabIndex;
                break;
            // Up always sends exactly one final onTabDrag with direction 1, -1 or 0, and clears
            // the pressed tab.
            case 1:
                // a vertical swipe of more than 40 pixels counts as a drag up or down
                if (eventY - this.downY > 40.0f) {
                    justTouch = false;
                    if (this.strip.listener != null) {
                        this.strip.listener.onTabDrag(this.tabIndex, 1, true);
                    }
                } else if (this.downY - eventY > 40.0f) {
                    justTouch = false;
                    if (this.strip.listener != null) {
                        this.strip.listener.onTabDrag(this.tabIndex, -1, true);
                    }
                }
                if (justTouch && this.strip.listener != null) {
                    this.strip.listener.onTabDrag(this.tabIndex, 0, true);
                }
                newPressedTab = -1;
                break;
            // Screen y grows downward, so a positive eventY minus downY above 40 reports direction
            // 1, and a move upward reports -1.
            case 2:
                if (eventY - this.downY > 40.0f) {
                    if (this.strip.listener != null) {
                        this.strip.listener.onTabDrag(this.tabIndex, 1, false);
                    }
                } else if (this.downY - eventY > 40.0f && this.strip.listener != null) {
                    this.strip.listener.onTabDrag(this.tabIndex, -1, false);
                }
                // Keeps the pressed look while the Manhattan distance from the down point is at
                // most 10 pixels. From (100,100) to (106,105) the distance is 11, so the press is
                // cleared.
                if (Math.abs(this.downX - eventX) + Math.abs(this.downY - eventY) <= 10.0f) {
                    justTouch = false;
                }
                if (justTouch) {
                    newPressedTab = -1;
                    break;
                }
                break;
            // Any other action, such as a cancel, clears the pressed tab.
            default:
                newPressedTab = -1;
                break;
        }
        if (newPressedTab != this.strip.pressedTab) {
            this.strip.pressedTab = newPressedTab;
            this.strip.refreshTabs();
        }
        // Returns false so the tab's click and long-click listeners still receive the gesture.
        return false;
    }
}
