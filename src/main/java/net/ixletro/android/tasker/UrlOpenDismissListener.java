/*
 * Opens a web page for the entry picked in a RadioDialog once the picker closes. The URL comes
 * from ActionAvailability, keyed by the host's action kind and the picked index.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UrlOpenDismissListener implements DialogInterface.OnDismissListener {
    final PluginChooseListener dialogHost;
    final RadioDialog picker;

    UrlOpenDismissListener(PluginChooseListener dialogHost, RadioDialog picker) {
        super();
        this.dialogHost = dialogHost;
        this.picker = picker;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int index = this.picker.getSelectedIndex();
        // -1 means no entry was picked, so nothing is opened.
        if (index != -1) {
            String url = ActionAvailability.getUrl(this.dialogHost.actionKind, index);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Launches through TaskerUtils.startActivitySafely rather than startActivity on the
            // context directly.
            TaskerUtils.startActivitySafely(this.dialogHost.dialog.getContext(), intent);
        }
    }
}
