/*
 * Runnable that refreshes the element at the editor's refreshIndex as read at run time, not at
 * construction.
 */
package net.ixletro.android.tasker;

final class SceneEditRefreshRunnable implements Runnable {

	final SceneEdit editor;
	
	SceneEditRefreshRunnable(final SceneEdit e) {
		editor = e;
	}
	
	public final void run() {
		SceneEdit.refreshElement(editor, editor.refreshIndex);
	}
}
