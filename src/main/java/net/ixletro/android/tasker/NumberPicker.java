package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number picker: a + button, the value's text field and a - button, stacked. Holding a button
 * steps the value every speed milliseconds (PickerRepeater); stepping past either end wraps to
 * the other. Typed input is filtered (PickerInputFilter, PickerKeyListener) and taken when the
 * field loses focus.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnFocusChangeListener {

    static final char[] DIGIT_CHARACTERS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    final Handler handler = new Handler();
    final InputFilter numberInputFilter;
    private final PickerRepeater repeater = new PickerRepeater(this);

    String[] displayedValues;
    int minValue = 0;
    int maxValue = 0;
    int current;
    long speed = 300;
    boolean increment;
    boolean decrement;
    private PickerFormatter formatter;

    private final Button incrementButton;
    private final Button decrementButton;
    private final EditText text;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        numberInputFilter = new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return DIGIT_CHARACTERS;
            }

            @Override
            public int getInputType() {
                return 2;
            }
        };

        incrementButton = new Button(context);
        incrementButton.setText("+");
        decrementButton = new Button(context);
        decrementButton.setText("-");
        text = new EditText(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setFilters(new InputFilter[] { new PickerInputFilter(this, (byte) 0) });
        text.setKeyListener(new PickerKeyListener(this, (byte) 0));
        text.setOnFocusChangeListener(this);

        for (Button b : new Button[] { incrementButton, decrementButton }) {
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
        }
        addView(incrementButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(decrementButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    /**
     * Milliseconds between steps while a button is held.
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Shows values with at least two digits (TwoDigitFormatter).
     */
    public void setTwoDigits() {
        formatter = new TwoDigitFormatter(this);
        updateView();
    }

    public void setRange(int start, int end) {
        minValue = start;
        maxValue = end;
        current = start;
        updateView();
    }

    /**
     * Values outside the range are kept to it.
     */
    public void setCurrent(int value) {
        current = Math.max(minValue, Math.min(maxValue, value));
        updateView();
    }

    /**
     * The value, after any text typed into the field is taken.
     */
    public int getCurrent() {
        validateInput();
        return current;
    }

    @Override
    public void clearFocus() {
        validateInput();
        super.clearFocus();
    }

    /**
     * Steps to value; past the maximum wraps to the minimum and below the minimum to the maximum.
     */
    void changeCurrent(int value) {
        if (value > maxValue)
            value = minValue;
        else if (value < minValue)
            value = maxValue;
        current = value;
        updateView();
    }

    /**
     * The value a text stands for: the index of the displayed value it starts (with displayed
     * values), else the number it reads as; minValue when it is neither.
     */
    int getSelectedPosition(String str) {
        if (displayedValues == null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return minValue;
            }
        }
        for (int i = 0; i < displayedValues.length; i++) {
            if (displayedValues[i].toLowerCase().startsWith(str.toLowerCase()))
                return minValue + i;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return minValue;
        }
    }

    private String formatNumber(int value) {
        if (displayedValues != null)
            return displayedValues[value - minValue];
        return formatter != null ? formatter.formatValue(value) : String.valueOf(value);
    }

    private void updateView() {
        text.setText(formatNumber(current));
        text.setSelection(text.getText().length());
    }

    /**
     * Takes the typed text; an empty or out-of-range text puts the value back.
     */
    private void validateInput() {
        String str = String.valueOf(text.getText());
        if (str.length() == 0) {
            updateView();
            return;
        }
        int value = getSelectedPosition(str);
        if (value >= minValue && value <= maxValue && value != current) {
            current = value;
        }
        updateView();
    }

    @Override
    public void onClick(View v) {
        validateInput();
        if (!text.hasFocus())
            text.requestFocus();
        if (v == incrementButton)
            changeCurrent(current + 1);
        else if (v == decrementButton)
            changeCurrent(current - 1);
    }

    /**
     * Holding a button steps until it is let go.
     */
    @Override
    public boolean onLongClick(View v) {
        text.clearFocus();
        if (v == incrementButton) {
            increment = true;
            handler.post(repeater);
        } else if (v == decrementButton) {
            decrement = true;
            handler.post(repeater);
        }
        return true;
    }

    /**
     * Letting go of a button stops a held step.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            increment = false;
            decrement = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            validateInput();
    }
}
