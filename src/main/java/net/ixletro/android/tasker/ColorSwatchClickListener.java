/*
 * Selects one colour swatch of a PaintDialog and reconfigures the canvas paint to match. Swatch 0
 * switches the paint into an eraser with a wider round stroke. Any other swatch leaves eraser mode
 * if the canvas is locked. In both cases the swatch's colour string is then parsed and applied.
 */
package net.ixletro.android.tasker;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

final class ColorSwatchClickListener implements android.view.View.OnClickListener {
    final PaintDialog owner;
    final int index;

    ColorSwatchClickListener(PaintDialog owner, int ind) {
        super();
        this.owner = owner;
        this.index = ind;
    }

    @Override
    public final void onClick(View v) {
        PaintDialog.selectColor(this.owner, this.index);
        Paint pt = this.owner.canvas.getPaint();
        // swatch 0 acts as an eraser
        if (this.index == 0) {
            UsageTipHelper.tipAsToast(this.owner.getContext(), 0, 0x345, 1);
            // Undo and redo stay disabled while erasing and are re-enabled only when a colour
            // swatch is picked while the canvas is locked.
            this.owner.undoButton.setEnabled(false);
            this.owner.redoButton.setEnabled(false);
            this.owner.canvas.lockPaint();
            // Reset drops any mask filter or other settings the previous colour had, so the eraser
            // starts from a plain paint.
            pt.reset();
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            // Eraser width is the width field plus 4, so "6" gives 10. The field must hold an
            // integer or parseInt throws.
            int strokeWidth = Integer.parseInt(this.owner.widthEdit.getText().toString()) + 4;
            pt.setStrokeWidth((float) strokeWidth);
            PaintDialog.updateWidthDisplay(this.owner, strokeWidth);
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeCap(Paint.Cap.ROUND);
            // CLEAR mode makes strokes wipe pixels to transparent instead of drawing the colour.
            pt.setXfermode(mode);
        } else if (this.owner.canvas.isLocked()) {
            this.owner.undoButton.setEnabled(true);
            this.owner.redoButton.setEnabled(true);
            this.owner.canvas.unlockPaint();
            PaintDialog.updateWidthDisplay(this.owner, (int) this.owner.canvas.getPaint().getStrokeWidth());
        }
        // Runs for every swatch, the eraser included.
        pt.setColor(Colors.parseColor(this.owner.colors[this.index]));
    }
}
