/*
 * Makes the picked index the scene's current element, then refreshes the editor's element views.
 */
package net.ixletro.android.tasker;

final class SceneEditSelectHandler implements IndexCallback
{
    final SceneEdit edit;
    SceneEditSelectHandler(SceneEdit edit)
    {
        this.edit = edit;
    }
	@Override
	public final void onIndexSelected (int index)
	{
		edit.scene.setCurrentElement (index);
		edit.updateElementViews ();
	}
	
}
