/*
 * Forwards a button click to the owning PaintDialog's confirm method; the clicked view is ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ConfirmClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    ConfirmClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.confirm();
    }
}
