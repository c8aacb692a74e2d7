/*
 * Backs a grid of selectable day items for DaySelectDialog in one of three modes. Mode 1 shows 7
 * weekdays, mode 0 shows 31 month days, and any other mode shows 12 months. Values come in as a
 * set, are flipped to a boolean slot per item, and go back out as a set through getSelectedValues.
 * Mode 2 uses zero-based values and the others one-based. getView renders each slot with its label
 * and a selected or unselected border.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class DaySelectAdapter extends BaseAdapter {
    /**
     * Number of slots, fixed by the mode in the constructor.
     */
    int count;
    final DaySelectDialog dialog;
    int mode;
    /**
     * One flag per slot; slot i is value i in mode 2 and value i + 1 otherwise.
     */
    boolean[] selections;

    public DaySelectAdapter(DaySelectDialog daySelectDialog, int mode, Set initialSelections) {
        super();
        this.dialog = daySelectDialog;
        this.mode = mode;
        // Example: mode 1 gives 7 slots and mode 0 gives 31; any other mode falls through to 12.
        if (mode == 1) {
            this.count = 7;
        } else if (mode == 0) {
            this.count = 0x1F;
        } else {
            this.count = 12;
        }
        this.selections = new boolean[this.count];
        // A null set leaves every slot unselected.
        if (initialSelections != null) {
            java.util.Iterator iterator = initialSelections.iterator();
            while (iterator.hasNext()) {
                Integer num = (Integer) iterator.next();
                int num2 = num;
                // month indices are zero-based, weekdays and month days one-based
                if (mode != 2) {
                    num2--;
                }
                // A value outside the slot range, such as weekday 8, throws
                // ArrayIndexOutOfBoundsException.
                this.selections[num2] = true;
            }
        }
    }

    public final Set getSelectedValues() {
        Set selected = new HashSet();
        for (int i = 0; i < this.count; i++) {
            if (this.selections[i]) {
                if (this.mode == 2) {
                    selected.add(Integer.valueOf(i));
                } else {
                    selected.add(Integer.valueOf(i + 1));
                }
            }
        }
        // Selecting every slot returns null rather than a full set, and DayState.setDays turns
        // null into an empty set, which evaluateNow treats as no restriction.
        return selected.size() == this.count ? null : selected;
    }

    /**
     * Index is a slot position, not a day value.
     */
    public final void toggle(int index) {
        this.selections[index] = !this.selections[index];
    }

    public final void setChecked(int index, boolean checked) {
        this.selections[index] = checked;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final Object getItem(int index) {
        // Item and id are always position + 1, whatever the mode, so in mode 2 they differ from
        // the values getSelectedValues reports.
        return new Integer(index + 1);
    }

    @Override
    public final long getItemId(int index) {
        return (long) (index + 1);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder cached
        // in the view's tag saves a findViewById call.
        if (convertView == null) {
            convertView = this.dialog.inflater.inflate(R.layout.dayselectitem, null);
            holder = new ItemViewHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (this.mode == 1) {
            holder.label.setText(DayState.SHORT_WEEKDAY_NAMES[position]);
        } else if (this.mode == 0) {
            holder.label.setText(Integer.toString(position + 1));
        } else {
            holder.label.setText(DayState.SHORT_MONTH_NAMES[position]);
        }
        // The border drawable is the only visual cue of selection, so it must be reset on recycled
        // views too.
        if (this.selections[position]) {
            holder.label.setBackgroundResource(R.drawable.dateitemborder_selected);
        } else {
            holder.label.setBackgroundResource(R.drawable.dateitemborder_unselected);
        }
        return convertView;
    }
}
