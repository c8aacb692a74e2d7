/*
 * Opens a ValueDialog on long press to edit one swatch's colour string in the owning PaintDialog.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ColorSwatchLongClickListener implements android.view.View.OnLongClickListener {
    final PaintDialog owner;
    final int index;

    ColorSwatchLongClickListener(PaintDialog owner, int ind) {
        super();
        this.owner = owner;
        this.index = ind;
    }

    @Override
    public final boolean onLongClick(View v) {
        ValueDialog dlg = new ValueDialog(this.owner.getContext());
        dlg.setValue(this.owner.colors[this.index]);
        // The dismiss listener writes the result back and re-applies the swatch.
        dlg.setOnDismissListener(new ColorDialogDismissListener(this));
        dlg.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
