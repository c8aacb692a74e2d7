/*
 * Passes a click to the static PaintDialog.onRedoClick together with the owning dialog; the
 * clicked view is ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class RedoClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    RedoClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PaintDialog.onRedoClick(this.owner);
    }
}
