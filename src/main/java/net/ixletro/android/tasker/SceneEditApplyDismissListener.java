/*
 * When its SelectionDialog closes with the positive button, this deletes the selected element from
 * the scene editor, clears the touched and selected indices, redraws the display and marks the
 * scene modified.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class SceneEditApplyDismissListener implements android.content.DialogInterface.OnDismissListener
{
    final SceneEdit edit;
    SceneEditApplyDismissListener(SceneEdit edit)
    {
        this.edit = edit;
    }
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		int result = ((SelectionDialog) dialog).result;
		if(result == DialogInterface.BUTTON_POSITIVE)
		{
			edit.setTouchedIndex (-1);
			
			// selectedIndex must be read here, before the next line resets it to -1.
			edit.deleteElement (edit.selectedIndex);
			edit.setSelectedIndex (-1);
			edit.refreshDisplay ();
			edit.setModified ();
		}
		
	}
}
