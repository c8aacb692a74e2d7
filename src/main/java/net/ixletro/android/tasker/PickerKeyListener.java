/*
 * Key listener for a NumberPicker's text field. It accepts only the picker's digit characters,
 * then rejects an edit whose resulting text maps, through getSelectedPosition, past the picker's
 * maxValue. An edit that empties the field is always allowed.
 */
package net.ixletro.android.tasker;

import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class PickerKeyListener extends NumberKeyListener {
    final NumberPicker picker;

    PickerKeyListener(NumberPicker numberPicker, byte b) {
        this(numberPicker);
    }

    private PickerKeyListener(NumberPicker numberPicker) {
        this.picker = numberPicker;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered;
        // The superclass strips characters outside getAcceptedChars and returns null when it keeps
        // the input unchanged, so a null result falls back to the original slice.
        CharSequence filtered2 = super.filter(source, start, end, dest, dstart, dend);
        if (filtered2 == null) {
            filtered = source.subSequence(start, end);
        } else {
            filtered = filtered2;
        }
        String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
        // An empty result is let through so the user can clear the field before typing a new
        // number.
        if ("".equals(result)) {
            return result;
        }
        // For example, with maxValue 59, typing "7" after "6" gives "67"; if that position is
        // above 59 the keystroke is dropped.
        return this.picker.getSelectedPosition(result) > this.picker.maxValue ? "" : filtered;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return NumberPicker.DIGIT_CHARACTERS;
    }

    @Override
    public final int getInputType() {
        return 2;
    }
}
