/*
 * Yes/no variant of TextBoxDialog that shows a string and remembers an integer selection id. The
 * cancel button marks the result -2 before cancelling, and every other click falls back to
 * TextBoxDialog.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;

public class SelectionDialog extends TextBoxDialog {
    private int selection;

    public SelectionDialog(Context context) {
        super(context);
    }

    public final int getSelection() {
        return this.selection;
    }

    /**
     * Shows the string for textResId and stores the same id as the selection.
     */
    public final SelectionDialog setInputType(int textResId) {
        return setSelectionWithText(textResId, ResourceUtils.getString(getContext(), textResId, new Object[0]));
    }

    public final SelectionDialog setSelectionWithText(int selectionId, String text) {
        // Configures the dialog with Yes and No button labels and the given text, then shows the
        // text area.
        super.setText(0x33A, R.string.button_label_yes, R.string.button_label_no, -1, text).showText();
        this.selection = selectionId;
        // Returning this allows calls to be chained.
        return this;
    }

    @Override
    public void onClick(View view) {
        if (cancelButton.equals(view)) {
            // Listeners such as ConfirmDismissListener read -2 as cancelled.
            this.result = -2;
            cancel();
        } else {
            super.onClick(view);
        }
    }
}
