/*
 * Manages a row of tab views inflated from R.layout.mytab inside a LinearLayout, which is wrapped
 * in a HorizontalScrollView when a fixed tab width is given. The strip tracks current, selected,
 * pressed and focused tab indices; refreshTabs turns them into a TabState per tab and applies the
 * matching background from loadStateDrawables. Each tab gets click, long-click, touch and focus
 * listener objects that capture its index, so setTabListeners is rerun after adds, moves and
 * removals to keep those indices right. A TabStripListener receives change requests, drags and
 * long presses.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TabStrip {
    /**
     * Holds the tab views, with child index equal to tab index; this is the given layout, or an
     * inner row when scrolling.
     */
    private LinearLayout container;
    /**
     * One drawable per TabState ordinal; it stays null until loadStateDrawables runs, and until
     * then refreshTabs leaves backgrounds alone.
     */
    private Drawable[] stateDrawables;
    /**
     * Package-visible because TabClickListener reads it; it starts at 0.
     */
    int currentTab;
    private int selectedTab;
    /**
     * Stays null unless the constructor got a positive fixed width; tabAt and getView branch on
     * it.
     */
    private HorizontalScrollView scrollView = null;
    /**
     * Set by TabTouchListener; -1 means no tab is pressed.
     */
    int pressedTab;
    /**
     * Set by TabFocusListener; -1 means no tab has focus.
     */
    int focusedTab;
    private int textColor;
    private int textSize;
    private int tabWidth;
    private int tabHeight;
    TabStripListener listener;
    /**
     * Read by updateMargins; it starts true, and setStretchLast can only turn it off.
     */
    private boolean stretchLast;

    public TabStrip(Context context, LinearLayout layout, int fixedTabWidth, int fixedTabHeight) {
        this.currentTab = 0;
        this.selectedTab = -1;
        this.pressedTab = -1;
        this.focusedTab = -1;
        this.textColor = -16777216;
        this.textSize = 16;
        this.stretchLast = true;
        this.listener = null;
        // fixed-width tabs go into a horizontally scrolling row
        if (fixedTabWidth > 0) {
            // The scroll view goes into the given layout, and a new inner row inside it holds the
            // tabs.
            this.scrollView = new HorizontalScrollView(context);
            layout.addView(this.scrollView, new android.widget.LinearLayout.LayoutParams(-1, -1));
            this.container = new LinearLayout(context);
            this.scrollView.addView(this.container, new android.widget.LinearLayout.LayoutParams(-1, -1));
        } else {
            this.container = layout;
        }
        this.tabWidth = fixedTabWidth;
        this.tabHeight = fixedTabHeight;
    }

    private void requestLayouts() {
        this.container.requestLayout();
        if (this.scrollView != null) {
            this.scrollView.requestLayout();
        }
    }

    private TextView getTextView(int position) {
        return (TextView) this.container.getChildAt(position).findViewById(R.id.tab_text);
    }

    /**
     * Precedence per tab is pressed, then current, then focused or selected, then normal. For
     * example, a tab that is both pressed and current shows Pressed and stays focusable.
     */
    final void refreshTabs() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout view = getTabLayout(i);
            TabState state;
            boolean isFocusable = true;
            if (i == this.pressedTab) {
                state = TabState.Pressed;
            } else {
                if (i == this.currentTab) {
                    state = TabState.Current;
                    // Only the current tab, when not pressed, is made unfocusable; every other tab
                    // gets focusable set to true.
                    isFocusable = false;
                } else {
                    state = i == this.focusedTab ? TabState.Selected : i == this.selectedTab ? TabState.Selected : TabState.Normal;
                }
            }
            if (this.stateDrawables != null) {
                view.setBackgroundDrawable(this.stateDrawables[state.ordinal()]);
            }
            view.setFocusable(isFocusable);
        }
    }

    private ImageView getIconView(int position) {
        return (ImageView) this.container.getChildAt(position).findViewById(R.id.tab_icon);
    }

    private void setTabListeners() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout tabLayout = getTabLayout(i);
            tabLayout.setOnClickListener(new TabClickListener(this, i));
            tabLayout.setOnLongClickListener(new TabLongClickListener(this, i));
            tabLayout.setOnTouchListener(new TabTouchListener(this, i));
            tabLayout.setOnFocusChangeListener(new TabFocusListener(this, i));
        }
    }

    /**
     * With stretchLast on, every tab gets a right margin of 1 and tab 0 also gets a left margin of
     * 1. With it off, all tabs but the last get a right margin of 1, the last keeps its right
     * margin, and every left margin is 0.
     */
    private void updateMargins() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout view = getTabLayout(i);
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
            if (this.stretchLast || i != this.container.getChildCount() - 1) {
                lp.rightMargin = 1;
            }
            if (i != 0 || !this.stretchLast) {
                lp.leftMargin = 0;
            } else if (i == 0) {
                lp.leftMargin = 1;
            }
            view.setLayoutParams(lp);
        }
    }

    public final void refresh() {
        refreshTabs();
    }

    /**
     * Centres the tab in the scroll view: a tab whose hit rectangle has centre x 500 in a view 400
     * wide scrolls to x 300.
     */
    public final void scrollToTab(int index) {
        Rect tabRect = new Rect();
        getTabLayout(index).getHitRect(tabRect);
        int width = this.scrollView.getWidth();
        this.scrollView.scrollTo(tabRect.centerX() - (width / 2), 0);
    }

    /**
     * Moves the view and then fixes the indices. The current tab follows the moved view, and a
     * current tab that sat at the destination becomes `from`; for example, with from 3 and to 1,
     * current 3 becomes 1 and current 1 becomes 3. Selected and focused follow only if they were
     * the moved tab.
     */
    public final void moveTab(int from, int to) {
        View view = this.container.getChildAt(from);
        this.container.removeViewAt(from);
        if (this.currentTab == from) {
            this.currentTab = to;
        } else if (this.currentTab == to) {
            this.currentTab = from;
        }
        if (this.selectedTab == from) {
            this.selectedTab = to;
        }
        if (this.focusedTab == from) {
            this.focusedTab = to;
        }
        this.container.addView(view, to);
        // The listeners captured the old indices, so they are rebuilt after the reorder.
        setTabListeners();
        refreshTabs();
    }

    /**
     * Applies the strip-wide text size and colour in force at this call, so a later setTextSize
     * affects only tabs whose text is set afterwards.
     */
    public final void setTabText(int position, String text) {
        TextView tv = getTextView(position);
        tv.setText(text);
        tv.setTextSize((float) this.textSize);
        tv.setTextColor(this.textColor);
        tv.setVisibility(0);
        requestLayouts();
    }

    public final void setLockState(int position, LockState state) {
        LockDialog.updateLockIcon((ImageView) this.container.getChildAt(position).findViewById(R.id.icon_lock), state);
    }

    /**
     * The new tab is always the last child, so the fade-in targets the last index.
     */
    public final void addTab(Context context) {
        addTabView(context);
        AnimationHelper.startAnimationWithDelay(context, getTabLayout(this.container.getChildCount() - 1), R.anim.fadein, 0L, 450L);
    }

    /**
     * Fades out the tab at indexToMoveBack. TabRemoveAnimationListener then moves the tab at
     * indexToRemove to indexToMoveBack and fades in the tab left at indexToRemove.
     */
    public final void removeTab(Context context, int indexToRemove, int indexToMoveBack) {
        FrameLayout layout = getTabLayout(indexToMoveBack);
        Context context2 = context;
        AnimationHelper.startAnimationFull(context2, layout, R.anim.fadeout, 0L, 450L, new TabRemoveAnimationListener(this, indexToRemove, indexToMoveBack, context));
    }

    public final void setTabIcon(Context context, int tabIndex, ImageArgIcon newIcon) {
        ImageView iv = getIconView(tabIndex);
        // Requests a square drawable 72 units wide, scaled by TaskerUtils to screen density; when
        // none comes back, icon_dontsave is shown instead.
        int widthPixels = TaskerUtils.scaleToDensity(72);
        Drawable d = newIcon.getDrawable(context, widthPixels, widthPixels, false);
        if (d != null) {
            iv.setImageDrawable(d);
        } else {
            iv.setImageResource(R.drawable.icon_dontsave);
        }
        iv.setVisibility(0);
        requestLayouts();
    }

    /**
     * Builds one background per TabState from the theme preferences, layout size and orientation.
     * It does not redraw, so call refresh() afterwards to apply the new backgrounds.
     */
    public final void loadStateDrawables(SharedPreferences prefs, boolean smallLayout, boolean landscape) {
        this.stateDrawables = new Drawable[TabState.values().length];
        TabState[] values = TabState.values();
        int length = values.length;
        int i = 0;
        while (i < length) {
            TabState ts = values[i];
            this.stateDrawables[ts.ordinal()] = ThemeUtils.getStateDrawable(prefs, smallLayout, landscape, ts);
            i++;
        }
    }

    public final void setListener(TabStripListener newListener) {
        this.listener = newListener;
    }

    // always turns stretching off; the argument is not used
    public final void setStretchLast(boolean newStretchLast) {
        this.stretchLast = false;
    }

    /**
     * Returns the outermost view, meaning the scroll view when one exists, for the caller to
     * place.
     */
    public final View getView() {
        return this.scrollView == null ? this.container : this.scrollView;
    }

    /**
     * Keeps currentTab on the same tab where possible. Removing the current tab resets it to 0,
     * and removing a tab before it shifts it down: with current 3, removing tab 1 makes it 2. A
     * removed selected tab is cleared.
     */
    public final void removeTabAt(int index) {
        this.container.removeViewAt(index);
        if (index == this.currentTab) {
            setCurrentTab(0);
        } else if (index < this.currentTab) {
            setCurrentTab(this.currentTab - 1);
        }
        if (this.selectedTab == index) {
            this.selectedTab = -1;
        }
        requestLayouts();
        // The tabs after the removed one moved down an index, so the listeners are rebound.
        setTabListeners();
    }

    public final void setTabTypeface(int position, int newStyle) {
        getTextView(position).setTypeface(Typeface.defaultFromStyle(newStyle), newStyle);
    }

    public final void addTabView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mytab, null);
        // A fixed width is used when set; otherwise width 0 with weight 1 makes all tabs share the
        // row equally. A fixed height is used when set.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(this.tabWidth > 0 ? this.tabWidth : 0, this.tabHeight > 0 ? this.tabHeight : -2);
        if (this.tabWidth <= 0) {
            lp.weight = 1.0f;
        }
        this.container.addView(view, lp);
        // Listeners, state backgrounds and margins are all redone because the tab count changed,
        // and updateMargins depends on which tab is last.
        setTabListeners();
        refreshTabs();
        updateMargins();
        requestLayouts();
        // Every new tab starts with the NoLock icon.
        setLockState(this.container.getChildCount() - 1, LockState.NoLock);
    }

    public final void removeLastTab() {
        removeTabAt(this.container.getChildCount() - 1);
    }

    public final void setTextSize(int pixels) {
        this.textSize = pixels;
    }

    public final void setTabTextColor(int position, int newColor) {
        getTextView(position).setTextColor(newColor);
    }

    public final int getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Returns the index of the first tab whose hit rectangle holds the point, or -1 when none
     * does.
     */
    public final int tabAt(int hitX, int hitY) {
        int rv = -1;
        int i = 0;
        while (i < this.container.getChildCount()) {
            Rect glr = new Rect();
            // Hit rectangles are in content coordinates, so the scroll offset is added: with
            // scrollX 200, a touch at x 50 is tested at x 250.
            int x = this.scrollView != null ? this.scrollView.getScrollX() + hitX : hitX;
            getTabLayout(i).getHitRect(glr);
            if (glr.contains(x, hitY)) {
                return i;
            }
            i++;
        }
        return rv;
    }

    /**
     * Only stores the index and redraws; it does not consult the listener, which TabClickListener
     * does before calling this.
     */
    public final void setCurrentTab(int newCurrent) {
        this.currentTab = newCurrent;
        refreshTabs();
    }

    public final int getTabCount() {
        return this.container.getChildCount();
    }

    public final void setSelectedTab(int newSelected) {
        this.selectedTab = newSelected;
        refreshTabs();
    }

    public final void setTabVisibility(int tabIndex, int visibility) {
        getTabLayout(tabIndex).setVisibility(visibility);
    }

    /**
     * Resets current, selected and focused to their start values; the listeners go with the
     * removed views.
     */
    public final void removeAllTabs() {
        this.container.removeAllViews();
        this.currentTab = 0;
        this.selectedTab = -1;
        this.focusedTab = -1;
    }

    public final void hideText(int position) {
        getTextView(position).setVisibility(8);
    }

    public final void clearSelection() {
        this.selectedTab = -1;
        refreshTabs();
    }

    public final void hideIcon(int position) {
        getIconView(position).setVisibility(8);
    }

    /**
     * Each child is the root of R.layout.mytab and is cast to FrameLayout.
     */
    public final FrameLayout getTabLayout(int position) {
        return (FrameLayout) this.container.getChildAt(position);
    }
}
