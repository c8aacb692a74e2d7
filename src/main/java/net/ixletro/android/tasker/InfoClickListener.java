package net.ixletro.android.tasker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The info button of the dialog that offers the companion widget app (TaskerUtils.
 * showNewVersionDialog): opens the page about it, next to the download that ZoomDownloadListener
 * opens.
 */
final class InfoClickListener implements DialogInterface.OnClickListener
{
	final Context context;

	InfoClickListener(Context ctx)
	{
		context = ctx;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		TaskerUtils.startActivitySafely(context, new Intent("android.intent.action.VIEW", Uri.parse("http://downloads.example/Zoom.html")));
	}
}
