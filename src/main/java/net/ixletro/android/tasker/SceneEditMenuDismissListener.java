/*
 * Dismiss listener for the scene editor's element menu. The chosen row is mapped through the items
 * list to a numeric code, and each code runs one editor action. The actions include add, remove,
 * offset reset, display-config clearing, resizing, visibility toggling, unhide-or-remove, and
 * copying into SceneEdit.copiedElement.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

import java.util.List;

final class SceneEditMenuDismissListener implements DialogInterface.OnDismissListener {

	final SceneEdit editor;
	final List items;
	final TaskElement element;

	SceneEditMenuDismissListener(final SceneEdit e, final List items, final TaskElement e2) {
		editor = e;
		this.items = items;
		element = e2;
	}

	public final void onDismiss(DialogInterface dialog) {
		RadioDialog ad = (RadioDialog)dialog;
		int which = ad.getSelectedIndex();
		if (which != -1) {
			// items must hold Integer codes in the same order as the dialog rows; for example, row
			// 2 runs the code at items.get(2).
			int item = (Integer)items.get(which);
			// Looked up from the editor's current selection; the element field is used only by the
			// visibility toggle further down.
			TaskElement e = editor.scene.getElement(editor.selectedIndex);
			if (item == 856) { 
				SceneEdit.onAddPressed(editor);
			} else if (item == 857) {
				SceneEdit.onRemovePressed(editor);
			} else if (item == 146) {
				editor.setOffset(0, 0);
			} else if (item == 610) {
				SceneEdit.setElementAt(editor, editor.selectedIndex, e);
			} else if ((item == 1018) || (item == 493)) {
				editor.scene.getElement(editor.selectedIndex).clearDisplayConfig();
				SceneEdit.refreshElement(editor, editor.selectedIndex);
			} else if (item == 386) {
				// Fills the whole scene, toggles invisibility and disables the element, then
				// updates the editor with 0.
				e.setSize(SceneEdit.getSceneWidth(editor), SceneEdit.getSceneHeight(editor));
				e.toggleInvisible();
				e.setEnabledState(false);
				SceneEdit.updateEditor(editor, 0);
			} else if (item == 1381) {
				// Halves each dimension and then centers the element, so an 800x480 scene gives a
				// 400x240 element.
				e.setWidth(SceneEdit.getSceneWidth(editor) / 2);
				e.setHeight(SceneEdit.getSceneHeight(editor) / 2);
				e.centerIn(SceneEdit.getSceneWidth(editor), SceneEdit.getSceneHeight(editor));
				e.toggleInvisible();
				SceneEdit.refreshElement(editor, editor.selectedIndex);
			} else if (item == 1412) {		
				// A hidden element is unhidden; any other element is removed by first name. Both
				// outcomes are saved with the scene.
				if (e.isHiddenFlag())
					e.setHiddenFlag(false);
				else
					editor.scene.removeElement(e.getFirstName());

				editor.scene.save(editor, TaskerData.getEditData(editor), editor.getSceneName(), 2);

			} else if ((item == 1061) || (item == 1491)) {
				// Flips the visibility of the element captured when the menu was built, then saves
				// it with the scene's orientation.
				element.setVisible(! element.isVisible());
				element.save(editor, TaskerData.getEditData(editor), editor.getSceneName(), editor.scene.getOrientationValue(), 2);
				SceneEdit.refreshElement(editor, editor.selectedIndex);
			} else if (item == 1688) {
				SceneEdit.copiedElement = e.copy(true);
			}
		}
	}
}
