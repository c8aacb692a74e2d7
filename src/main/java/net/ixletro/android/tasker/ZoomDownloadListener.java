/*
 * Builds an ACTION_VIEW intent for a fixed download address when the dialog button is pressed, and
 * hands it to TaskerUtils.startActivitySafely with the context stored at construction.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ZoomDownloadListener implements DialogInterface.OnClickListener
{
    final Context context;
    
    ZoomDownloadListener(Context ctx)
    {
        context = ctx;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // download
        TaskerUtils.isFeatureEnabled();
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://downloads.example/Zoom.apk"));
        TaskerUtils.startActivitySafely(context, viewIntent);
    }
}
