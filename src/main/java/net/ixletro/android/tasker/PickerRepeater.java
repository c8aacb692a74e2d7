/*
 * Repeats a picker step: while the picker's increment or decrement flag is set, it moves current
 * by one and posts itself again on the picker's handler after the picker's speed delay. Clearing
 * both flags stops it, because nothing is reposted.
 */
package net.ixletro.android.tasker;

final class PickerRepeater implements Runnable {
    final NumberPicker picker;

    PickerRepeater(NumberPicker numberPicker) {
        this.picker = numberPicker;
    }

    @Override
    public final void run() {
        // Increment is checked first, so it wins if both flags are set.
        if (this.picker.increment) {
            this.picker.changeCurrent(this.picker.current + 1);
            this.picker.handler.postDelayed(this, this.picker.speed);
        } else if (this.picker.decrement) {
            this.picker.changeCurrent(this.picker.current - 1);
            this.picker.handler.postDelayed(this, this.picker.speed);
        }
    }
}
