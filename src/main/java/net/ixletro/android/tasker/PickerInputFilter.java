/*
 * Input filter for a NumberPicker's text field. When the picker has displayed values, it builds
 * the text the edit would produce and keeps the typed characters only if that text, ignoring case,
 * starts one of those values. Otherwise it defers to the picker's numberInputFilter.
 */
package net.ixletro.android.tasker;

import android.text.InputFilter;
import android.text.Spanned;

final class PickerInputFilter implements InputFilter {
    final NumberPicker picker;

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    PickerInputFilter(NumberPicker numberPicker, byte b) {
        this(numberPicker);
    }

    private PickerInputFilter(NumberPicker numberPicker) {
        this.picker = numberPicker;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned originalSpanned, int originalIndex, int originalDestEnd) {
        // with displayed values, only accept input that is a prefix of one of them
        if (this.picker.displayedValues != null) {
            CharSequence filtered = String.valueOf(source.subSequence(start, end));
            // Rebuilds the full text after the edit: the destination before the insertion point,
            // the new characters, then the destination after the replaced range. For example, "Ja"
            // with "n" typed at index 2 gives "Jan", which matches "January".
            String result = String.valueOf("" + originalSpanned.subSequence(0, originalIndex) + filtered + originalSpanned.subSequence(originalDestEnd, originalSpanned.length()));
            String resultLowerCase = result.toLowerCase();
            for (String str : this.picker.displayedValues) {
                if (str.toLowerCase().startsWith(resultLowerCase)) {
                    return filtered;
                }
            }
            // Returning an empty string discards the whole insertion when no displayed value
            // matches.
            return "";
        }
        return this.picker.numberInputFilter.filter(source, start, end, originalSpanned, originalIndex, originalDestEnd);
    }
}
