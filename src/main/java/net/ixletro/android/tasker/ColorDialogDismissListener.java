/*
 * Copies the value edited in a ValueDialog back into the owning PaintDialog's colour slot for one
 * swatch when that dialog closes.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class ColorDialogDismissListener implements DialogInterface.OnDismissListener {
    final ColorSwatchLongClickListener parent;

    ColorDialogDismissListener(ColorSwatchLongClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.parent.owner.colors[this.parent.index] = ((ValueDialog) dialog).getValue();
        // Simulating a click on the same swatch reruns its click handling, so the new colour
        // reaches the paint straight away.
        this.parent.owner.swatches[this.parent.index].performClick();
    }
}
