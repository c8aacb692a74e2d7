/*
 * When its SelectionDialog closes with the positive button, this removes every element from the
 * scene, rebuilds the element views, clears touch and selection state, redraws and marks the scene
 * modified.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class SceneEditDeleteDismissListener implements DialogInterface.OnDismissListener
{
    final SceneEdit edit;
    SceneEditDeleteDismissListener(SceneEdit edit)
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
			
			edit.scene.clearElements (false);
			// The layout is emptied along with the model, so rebuildElements starts from a layout
			// with no views.
			edit.elementLayout.removeAllViews ();
			edit.rebuildElements ();
			
			edit.setSelectedIndex (-1);
			edit.refreshDisplay ();
			
			edit.setModified ();
		}
	}
}
