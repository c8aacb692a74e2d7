/*
 * Forwards a button click to the owning PaintDialog's canvas by calling its apply method; the
 * clicked view is ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ApplyClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;

    ApplyClickListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.canvas.apply();
    }
}
