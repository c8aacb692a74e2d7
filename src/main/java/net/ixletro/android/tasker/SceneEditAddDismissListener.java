/*
 * Dismiss listener for the add-element dialog. If the chosen item equals string resource 269, it
 * copies SceneEdit.copiedElement and lays it out at the stored index and slot. Otherwise it
 * creates a new element of the chosen type. Either element then goes to setElementAt with index
 * -1.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.res.Resources;

final class SceneEditAddDismissListener implements DialogInterface.OnDismissListener {

	final SceneEdit editor;
	final int index, slot;

	SceneEditAddDismissListener(final SceneEdit e, int index, int slot) {
		editor = e;
		this.index = index;
		this.slot = slot;
	}

	public final void onDismiss(DialogInterface id) {
		RadioDialog dialog = (RadioDialog)id;
		int selected = dialog.getSelectedIndex();
		// -1 means nothing was selected, and the dismiss then leaves the scene untouched.
		if (selected != -1) {
			editor.prepareEdit();
			editor.finishEdit();
			String typeName = dialog.getSelectedItem();
			Resources res = editor.getResources();
			if (typeName.equals(ResourceUtils.getString(res, 269, new Object[0]))) {
				// The copy keeps its own width and height for layout, takes the scene's display
				// config for its first name, and has its tasks cloned into the edit data before
				// insertion.
				TaskElement e = SceneEdit.copiedElement.copy(true);
				e.setDisplayConfig(editor.scene.getDisplayFor(e.getFirstName()));
				editor.layoutElement(e, index, e.getWidth());
				editor.layoutElementVertical(e, slot, e.getHeight());
				e.cloneTasks(TaskerData.getEditData(editor));
				SceneEdit.setElementAt(editor, -1, e);
			} else {
				ElementType et = TaskElement.typeFromName(res, typeName);
				// typeFromName gives null for names it does not know; that case is logged and
				// nothing is added.
				if (et == null)
					Logger.warn("SceneEdit", "onClick: unknown element type");
				else {
					TaskElement e = TaskElement.create(editor, et);
					e.setDisplayConfig(editor.scene.getDisplayFor(e.getFirstName()));
					SceneEdit.setElementAt(editor, -1, e);
				}
			}
		}
	}
}
