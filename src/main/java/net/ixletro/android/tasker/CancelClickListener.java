/*
 * Cancels the owning PaintDialog when its button is clicked; the view passed to the handler is
 * never consulted.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    CancelClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.cancel();
    }
}
