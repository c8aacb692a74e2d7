/*
 * Formats picker values as at least two digits with "%02d", reusing one buffer, Formatter and
 * argument array for every call. For example, 7 gives "07", while 123 gives "123".
 */
package net.ixletro.android.tasker;

import java.util.Formatter;

final class TwoDigitFormatter implements PickerFormatter {
    final Object[] args = new Object[1];
    final StringBuilder builder;
    final Formatter formatter;
    final NumberPicker picker;

    TwoDigitFormatter(NumberPicker numberPicker) {
        this.picker = numberPicker;
        this.builder = new StringBuilder();
        this.formatter = new Formatter(this.builder);
    }

    @Override
    public final String formatValue(int value) {
        this.args[0] = Integer.valueOf(value);
        // The Formatter appends to the shared builder, so the builder is emptied first; without
        // this, results would pile up across calls.
        this.builder.delete(0, this.builder.length());
        this.formatter.format("%02d", this.args);
        // Formatter.toString returns the builder's contents, which now hold only this value.
        return this.formatter.toString();
    }
}
