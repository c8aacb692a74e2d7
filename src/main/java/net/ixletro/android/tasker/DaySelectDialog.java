package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Dialog for editing a day context (DayState): three grids of toggle cells, the weekdays, the days
 * of the month and the months. Done writes the picks back into the state; a grid with every cell
 * or no cell picked sets no limit of its kind.
 */
public class DaySelectDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** Grid ids by DaySelectAdapter mode: 0 month days, 1 weekdays, 2 months. */
    private static final int[] GRID_IDS = { R.id.monthday_grid, R.id.weekday_grid, R.id.month_grid };

    final LayoutInflater inflater;
    private final DaySelectAdapter[] adapters = new DaySelectAdapter[3];
    private DayState dayState;
    private boolean accepted = false;

    public DaySelectDialog(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dayselect);
        findViewById(R.id.button_done).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        ThemeUtils.applyThemeToDialog(this);
    }

    /**
     * The state to edit; null starts a new one with no limits. The object is edited in place.
     */
    public final void setDayState(DayState state) {
        dayState = state == null ? new DayState() : state;
        adapters[1] = new DaySelectAdapter(this, 1, dayState.getWeekdays());
        adapters[0] = new DaySelectAdapter(this, 0, dayState.getMonthDays());
        adapters[2] = new DaySelectAdapter(this, 2, dayState.getMonths());
        for (int mode = 0; mode < 3; mode++) {
            GridView grid = (GridView) findViewById(GRID_IDS[mode]);
            grid.setAdapter(adapters[mode]);
            grid.setOnItemClickListener(this);
        }
    }

    public final DayState getDayState() {
        return dayState;
    }

    /**
     * True when Done closed the dialog.
     */
    public final boolean isAccepted() {
        return accepted;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        DaySelectAdapter adapter = (DaySelectAdapter) parent.getAdapter();
        adapter.toggle(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_done) {
            dayState.setDays(adapters[2].getSelectedValues(), adapters[1].getSelectedValues(),
                    adapters[0].getSelectedValues());
            accepted = true;
            dismiss();
        } else
            cancel();
    }
}
