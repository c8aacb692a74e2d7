/*
 * Dismiss listener that stores the value dialog's result as the scene's background and then
 * refreshes the editor.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

final class SceneEditDismissListener implements DialogInterface.OnDismissListener {

	final SceneEdit editor;

	SceneEditDismissListener(final SceneEdit e) {
		editor = e;
	}

	public final void onDismiss(DialogInterface dialog) {
		ValueDialog vd = (ValueDialog)dialog;
		editor.scene.setBackground(vd.getValue());
		editor.refresh();
	}
}
