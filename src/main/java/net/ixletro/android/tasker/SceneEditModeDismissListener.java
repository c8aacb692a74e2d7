/*
 * When the mode dialog closes, this switches the scene editor to the picked EditMode, redraws it
 * and shows a one-time usage tip for MOVE or RESIZE.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class SceneEditModeDismissListener implements DialogInterface.OnDismissListener
{
    final SceneEdit edit;
    SceneEditModeDismissListener(SceneEdit edit)
    {
        this.edit = edit;
    }
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		RadioDialog rd = (RadioDialog) dialog;
		int idx = rd.getSelectedIndex ();
			// -1 means nothing was picked, and picking the current mode is ignored; the index is
			// used as an EditMode ordinal, so the dialog order must match the enum.
			if(idx != -1 && idx != edit.mode.ordinal ())
		{
			edit.mode = EditMode.values () [idx];
			edit.setMode (edit.mode);
			edit.refreshDisplay ();
			
			if(edit.mode == EditMode.MOVE)
				UsageTipHelper.tipOnce (edit, 1522);
			else if(edit.mode == EditMode.RESIZE)
				UsageTipHelper.tipOnce (edit, 1488);

		}
	}

}
