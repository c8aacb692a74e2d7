/*
 * Applies a chosen stroke width, in pixels, to the PaintDialog canvas paint and refreshes the
 * width display.
 */
package net.ixletro.android.tasker;

final class StrokeWidthListener implements IndexCallback {
    final PaintDialog owner;

    StrokeWidthListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onIndexSelected(int index) {
        // The picked index is used directly as the width, so index 5 gives 5.0.
        this.owner.canvas.getPaint().setStrokeWidth((float) index);
        PaintDialog.updateWidthDisplay(this.owner, index);
    }
}
