/*
 * Applies the mask filter picked in a RadioDialog to the PaintDialog canvas paint when the picker
 * closes. The selected radio index is mapped through ids to an identifier, which chooses either an
 * emboss filter or one of four blur styles with an 8-pixel radius.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;

final class MaskFilterDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Parallel to the picker's entries: ids[i] identifies the filter shown at position i.
     */
    final int[] ids;
    final PaintDialog owner;

    MaskFilterDismissListener(PaintDialog owner, int[] ids) {
        super();
        this.owner = owner;
        this.ids = ids;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int selection = ((RadioDialog) dialog).getSelectedIndex();
        // -1 means nothing was selected, and then the paint and maskIndex are both left unchanged.
        if (selection != -1) {
            MaskFilter maskFilter = null;
            // An id matched by no case leaves maskFilter null, and setMaskFilter(null) removes any
            // current filter.
            switch (this.ids[selection]) {
                case 585:
                    // Light from direction (1, 1, 1), ambient 0.4, specular 6 and blur radius 3.5.
                    maskFilter = new EmbossMaskFilter(new float[]{1.0f, 1.0f, 1.0f}, 0.4f, 6.0f, 3.5f);
                    break;
                case 778:
                    maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.INNER);
                    break;
                case 1264:
                    maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.SOLID);
                    break;
                case 1411:
                    maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.OUTER);
                    break;
                case 1703:
                    maskFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
                    break;
            }
            // The picker's index, not the id, is stored in maskIndex.
            this.owner.maskIndex = selection;
            Paint pt = this.owner.canvas.getPaint();
            pt.setMaskFilter(maskFilter);
        }
    }
}
