/*
 * Hands a click to the static PaintDialog.onClearClick together with the owning dialog, so the
 * clearing logic itself lives in PaintDialog.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ClearClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    ClearClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PaintDialog.onClearClick(this.owner);
    }
}
