/*
 * Contract for turning a picker's integer value into the text it shows, as TwoDigitFormatter does.
 */
package net.ixletro.android.tasker;

public interface PickerFormatter {
    String formatValue(int i);
}
