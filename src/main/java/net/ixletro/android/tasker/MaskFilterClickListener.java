/*
 * Passes a click to the static PaintDialog.onMaskFilterClick together with the owning dialog,
 * keeping the filter-choice logic inside PaintDialog.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class MaskFilterClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    MaskFilterClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PaintDialog.onMaskFilterClick(this.owner);
    }
}
