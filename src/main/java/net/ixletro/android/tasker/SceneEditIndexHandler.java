/*
 * Converts a picked list index into an element index for editElement, subtracting one when the
 * scene has no background: index 3 then edits element 2.
 */
package net.ixletro.android.tasker;

final class SceneEditIndexHandler implements IndexCallback
{
    final SceneEdit edit;
    SceneEditIndexHandler(SceneEdit edit)
    {
        this.edit = edit;
    }
	@Override
	public final void onIndexSelected (int index)
	{
		edit.editElement (index - (edit.scene.hasBackground () ? 0 : 1));
	}
}
