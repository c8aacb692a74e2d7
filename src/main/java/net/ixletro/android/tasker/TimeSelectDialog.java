/*
 * Edits a TimeRange through a dialog with two rows of hour and minute pickers, for start and end,
 * each switched on by a checkbox, plus a repeat checkbox with a value field and an
 * hours-or-minutes spinner. setTimeRange pushes a range into the widgets and keeps that instance.
 * collectRange writes the widgets back into it and validates the repeat. confirm dismisses only
 * when that succeeds, and both the done button and Back go through confirm. Instance state is
 * saved by collecting into the range and serialising it under "sTsc", and reload uses that round
 * trip to rebuild the views. setTimeRange must run before saving or confirming, because the range
 * starts as null.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

public class TimeSelectDialog extends BaseDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // id lookups
    private static final int[][] timePickerIds = new int[][] { { R.id.hour_from, R.id.minute_from },
            { R.id.hour_to, R.id.minute_to } };

    // display components
    private TextView fromHint;
    private TextView toHint;
    private TextView fromLabel;
    private TextView toLabel;
    private TextView everyLabel;
    private CheckBox fromCheckBox;
    private CheckBox toCheckBox;
    private CheckBox repeatCheckBox;
    private EditText repeatValueText;
    private Spinner repeatTypeSpinner;
    /**
     * Inner arrays are created in initViews, so rows exist only after that has run.
     */
    private NumberPicker[][] pickers = new NumberPicker[2][];

    private ImageButton nowButton;
    private ImageButton doneButton;
    private ImageButton cancelButton;
    private ImageButton privacyButton;

    // data
    private TimeRange timeRange = null;

    /**
     * Called before reading a row's values throughout this class.
     */
    private void clearPickerFocus(int which) {
        for (int i = 0; i < 2; i++)
            pickers[which][i].clearFocus();
    }

    /**
     * The checkbox is set before the pickers because checking it fires onCheckedChanged, which
     * fills the row from the other row or the clock. Setting the pickers afterwards overrides
     * that.
     */
    private void applyRange(int which, TextView hint, CheckBox box, boolean from, int hour,
            int min) {
        box.setChecked(from);
        if (from) {
            pickers[which][0].setCurrent(hour);
            pickers[which][1].setCurrent(min);
        }

        setRowVisible(which, hint, from);
    }

    /**
     * The hint is shown exactly when the pickers are hidden; INVISIBLE keeps their layout space.
     */
    private void setRowVisible(int which, TextView hint, boolean flag) {
        TaskerUtils.setVisibleFlag(hint, !flag);

        pickers[which][0].setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        pickers[which][1].setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void setRepeatVisible(boolean flag) {
        repeatValueText.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        repeatTypeSpinner.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        everyLabel.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    // collect current state of component, return true if ok (state may still be modified)
    private boolean collectRange(TimeRange tr) {
        boolean result;
        boolean cancelOK = false;

        // An unchecked row stores -1,-1, which clears that bound. cancelOK records whether any
        // bound was set.
        if (fromCheckBox.isChecked()) {
            clearPickerFocus(0);
            tr.setFrom(pickers[0][0].getCurrent(), pickers[0][1].getCurrent());
            cancelOK = true;
        } else
            tr.setFrom(-1, -1);

        if (toCheckBox.isChecked()) {
            clearPickerFocus(1);
            tr.setTo(pickers[1][0].getCurrent(), pickers[1][1].getCurrent());
            cancelOK = true;
        } else
            tr.setTo(-1, -1);

        if (repeatCheckBox.isChecked()) {
            // Spinner position 0 means hours; any other position means minutes.
            int repeatType = repeatTypeSpinner.getSelectedItemPosition() == 0 ? TimeRange.REPEAT_HOURS
                    : TimeRange.REPEAT_MINUTES;

            // On an empty field, the range keeps whatever repeat it had before.
            if (TaskerUtils.getTrimmedText(repeatValueText).length() == 0) {
                TaskerUtils.showErrorRes(getContext(), 1270, new Object[0]);
                result = false;
            } else {
                int repeatValue;
                try {
                    repeatValue = Integer.parseInt(TaskerUtils.getTrimmedText(repeatValueText));
                } catch (NumberFormatException e) {
                    // An unparseable value is refused by the range checks below.
                    repeatValue = 0;
                }
                // Hours must be from 1 to 12. Minutes must be at least 2 and have no upper limit
                // here.
                if (repeatType == TimeRange.REPEAT_HOURS) {
                    if (repeatValue > 0 && repeatValue <= 12) {
                        tr.setRepeat(repeatType, repeatValue);
                        result = true;
                    } else {
                        TaskerUtils.showErrorRes(getContext(), 481, new Object[0]);
                        result = false;
                    }
                } else {
                    if (repeatValue < 2) {
                        TaskerUtils.showErrorRes(getContext(), 695, new Object[0]);
                        result = false;
                    } else {
                        tr.setRepeat(repeatType, repeatValue);
                        result = true;
                    }
                }
            }
        } else {
            // With the repeat unchecked, the type becomes REPEAT_NONE and the value is stored as
            // 1.
            tr.setRepeat(TimeRange.REPEAT_NONE, 1);
            result = true;
        }

        // without repeat, at least one of from and to is needed
        if (!cancelOK && !repeatCheckBox.isChecked()) {
            // This overrides any earlier success, so a range with neither bound nor repeat is
            // refused.
            TaskerUtils.showErrorRes(getContext(), 1559, new Object[0]);
            result = false;
        }

        return result;
    }

    /**
     * Inflates the layout and replaces every widget reference. It runs from the constructor and
     * again from reload, so any widget state must be saved before calling it.
     */
    private void initViews() {
        setContentView(R.layout.timeselect);

        // look up the time pickers by id into a 2D array
        for (int h = 0; h < 2; h++) {
            pickers[h] = new NumberPicker[2];
            for (int m = 0; m < 2; m++) {
                final NumberPicker picker = (NumberPicker) findViewById(timePickerIds[h][m]);
                pickers[h][m] = picker;
                picker.setEnabled(true);
                picker.setSpeed(150);
                picker.setTwoDigits();
                // Hours run 0–23 and minutes 0–59.
                picker.setRange(0, m == 0 ? 23 : 59);
            }
        }

        repeatValueText = (EditText) findViewById(R.id.repeat_value_text);

        repeatTypeSpinner = (Spinner) findViewById(R.id.repeat_type_spinner);
        repeatTypeSpinner.setAdapter(TaskerUtils.getAdapterForResource(getContext(), 35));

        fromCheckBox = (CheckBox) findViewById(R.id.checkbox_from);
        fromCheckBox.setOnCheckedChangeListener(this);

        repeatCheckBox = (CheckBox) findViewById(R.id.checkbox_repeat);
        repeatCheckBox.setOnCheckedChangeListener(this);

        everyLabel = (TextView) findViewById(R.id.label_every);

        fromLabel = (TextView) findViewById(R.id.label_from);
        toLabel = (TextView) findViewById(R.id.label_to);

        fromHint = (TextView) findViewById(R.id.from_hint);
        TaskerUtils.setDialogText(this, R.id.from_hint, 1011);

        toHint = (TextView) findViewById(R.id.to_hint);
        TaskerUtils.setDialogText(this, R.id.to_hint, 1011);

        toCheckBox = (CheckBox) findViewById(R.id.checkbox_to);
        toCheckBox.setOnCheckedChangeListener(this);

        doneButton = (ImageButton) findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);

        privacyButton = (ImageButton) findViewById(R.id.privacy_button);

        cancelButton = (ImageButton) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        nowButton = (ImageButton) findViewById(R.id.button_now);
        nowButton.setOnClickListener(this);

        ThemeUtils.applyThemeToDialog(this);
    }

    /**
     * The end label wording depends only on whether the start row is checked.
     */
    private void updateLabels() {
        int toStr = R.string.timeselect_label_to_to;

        if (!fromCheckBox.isChecked())
            toStr = R.string.timeselect_label_to_until;

        fromLabel.setText(R.string.timeselect_label_from_from);
        toLabel.setText(toStr);
    }

    private boolean confirm() {
        if (collectRange(timeRange)) {
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(fromCheckBox)) {
            if (isChecked) {
                int m = 0;

                if (toCheckBox.isChecked()) {
                    clearPickerFocus(1);
                    m = Clock.toMinutes(pickers[1][0].getCurrent(), pickers[1][1].getCurrent());
                } else {
                    Calendar cal = Clock.now();
                    m = Clock.toMinutes(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                }

                pickers[0][0].setCurrent(m / 60);
                pickers[0][1].setCurrent(m % 60);
            }

            setRowVisible(0, fromHint, isChecked);
        } else if (buttonView.equals(toCheckBox)) {
            if (isChecked) {
                int m = 0;

                if (fromCheckBox.isChecked()) {
                    clearPickerFocus(0);
                    m = Clock.toMinutes(pickers[0][0].getCurrent(), pickers[0][1].getCurrent());
                } else {
                    final Calendar cal = Clock.now();

                    m = Clock.toMinutes(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                }

                pickers[1][0].setCurrent(m / 60);
                pickers[1][1].setCurrent(m % 60);
            }

            setRowVisible(1, toHint, isChecked);
        } else
            setRepeatVisible(isChecked);

        updateLabels();
    }

    /**
     * The now button fills both rows with the current minute but leaves the checkboxes alone;
     * collectRange later reads only the checked rows.
     */
    @Override
    public void onClick(View view) {
        if (cancelButton.equals(view))
            cancel();
        else if (nowButton.equals(view)) {
            final TimeRange tr = new TimeRange();

            pickers[0][0].setCurrent(tr.getFromHour());
            pickers[0][1].setCurrent(tr.getFromMinute());

            pickers[1][0].setCurrent(tr.getToHour());
            pickers[1][1].setCurrent(tr.getToMinute());

            UsageTipHelper.tipAsToast(getContext(), 0, 535, 1);

            updateLabels();
        } else if (doneButton.equals(view))
            confirm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean result = true;

        // If validation fails, the Back key is consumed and the dialog stays open with its error
        // shown; on success the done button is shown pressed and the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!confirm())
                return result;

            doneButton.setPressed(true);
        }

        result = super.onKeyDown(keyCode, msg);

        return result;
    }

    // construct a time select dialog
    public TimeSelectDialog(Context con) {
        super(con);

        // Android requires this before setContentView, which is why it comes before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initViews();
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // A fresh TimeRange is built from the saved bundle and replaces the held instance through
        // setTimeRange.
        setTimeRange(new TimeRange(new ActionDataReader(inState.getBundle("sTsc"))));
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle outState = super.onSaveInstanceState();
        // The return value is ignored, so the widget state is saved even when validation fails and
        // an error is shown.
        collectRange(timeRange);

        outState.putBundle("sTsc", timeRange.createTab(0).toBundle());

        return outState;
    }

    public final void reload() {
        TaskerUtils.initDensity(getContext());

        // Saving must come before initViews, because collectRange reads the old widgets that
        // initViews replaces.
        final Bundle bundle = onSaveInstanceState();
        initViews();
        onRestoreInstanceState(bundle);
    }

    public final TimeRange getTimeRange() {
        return timeRange;
    }

    public final void setTimeRange(TimeRange tr) {
        // A null argument becomes a range starting and ending now.
        if (tr == null)
            tr = new TimeRange();

        applyRange(0, fromHint, fromCheckBox, tr.hasFrom(), tr.getFromHour(), tr.getFromMinute());
        applyRange(1, toHint, toCheckBox, tr.hasTo(), tr.getToHour(), tr.getToMinute());

        if (tr.isRepeating()) {
            repeatCheckBox.setChecked(true);
            // The value field allows 2 digits for hours and 3 for minutes; the filter is only set
            // when the range is repeating.
            repeatValueText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    tr.getRepeatType() == TimeRange.REPEAT_HOURS ? 2 : 3) });

            repeatValueText.setText(Integer.toString(tr.getRepeatValue()));
            repeatTypeSpinner.setSelection(tr.getRepeatType() == TimeRange.REPEAT_HOURS ? 0 : 1);
        } else
            repeatCheckBox.setChecked(false);

        setRepeatVisible(tr.isRepeating());

        updateLabels();

        // The instance is stored, not copied, so collectRange later writes straight into the
        // caller's object.
        timeRange = tr;
        timeRange.setupPrivacyButton(PortalManager.hasAllListeners(getContext().getPackageManager()),
                privacyButton);
    }
}
