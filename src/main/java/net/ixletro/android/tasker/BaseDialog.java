package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's own dialogs. The subclasses build their content in their constructors
 * and use only the plain Dialog API.
 */
public class BaseDialog extends Dialog
{
	public BaseDialog (Context context)
	{
		super (context);
	}
}
