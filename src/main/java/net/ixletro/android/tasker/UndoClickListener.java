/*
 * Passes a click to the static PaintDialog.onUndoClick together with the owning dialog; the
 * clicked view is ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class UndoClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    UndoClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PaintDialog.onUndoClick(this.owner);
    }
}
