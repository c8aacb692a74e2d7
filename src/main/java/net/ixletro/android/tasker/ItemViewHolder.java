package net.ixletro.android.tasker;

import android.widget.TextView;

/**
 * Caches the label TextView of one recycled day grid row so DaySelectAdapter.getView can skip
 * looking it up again.
 */
final class ItemViewHolder {
    final DaySelectAdapter adapter;
    TextView label;

    ItemViewHolder(DaySelectAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
