/*
 * Commits the PaintDialog canvas after a SelectionDialog closes, but only for one specific result.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    final PaintDialog owner;

    ConfirmDismissListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only result -1 commits; SelectionDialog's cancel button sets -2, so cancelling leaves
        // the canvas uncommitted.
        if (((SelectionDialog) dialog).result == -1) {
            this.owner.canvas.commit();
        }
    }
}
