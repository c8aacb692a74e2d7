/*
 * Static helpers that open a TextBoxDialog with a title, the OK button label and left-aligned
 * text, taken from a resource id, styled Spanned text or a plain string. Each one returns the
 * dialog after calling show().
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

public final class DialogHelper {
    /**
     * Resolves the message resource to styled text through ResourceUtils, then delegates to the
     * Spanned overload.
     */
    public static TextBoxDialog showOkDialog(Context context, int title, int messageId) {
        return showOkDialog(context, title, ResourceUtils.getStyledText(context, messageId));
    }

    /**
     * Spanned text keeps its styling, while the String overload below goes through setText.
     */
    public static TextBoxDialog showOkDialog(Context context, int title, Spanned text) {
        TextBoxDialog d = new TextBoxDialog(context);
        d.setSpannedText(title, R.string.button_label_ok, -1, -1, text).showText().alignLeft().show();
        return d;
    }

    public static TextBoxDialog showOkDialog(Context context, int title, String text) {
        TextBoxDialog d = new TextBoxDialog(context);
        d.setText(title, R.string.button_label_ok, -1, -1, text).showText().alignLeft().show();
        return d;
    }

    public static void handleEvent(Context context, ArgSource argSource) {
        String group = argSource.getStringArg(1).getValue();
        String id = argSource.getStringArg(2).getValue();
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(group)) {
            TaskerUtils.isFeatureEnabled();
        }
        TaskerUtils.showErrorRes(context, 1194, new Object[0]);
    }
}
