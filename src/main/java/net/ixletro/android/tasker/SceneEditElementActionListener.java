/*
 * Reacts to per-item actions in the element editor's item list, dispatching on ActionType. It can
 * pick an icon through an activity, edit the item's action, or change which items are selected in
 * the edited list element.
 */
package net.ixletro.android.tasker;

import android.content.Intent;

final class SceneEditElementActionListener implements net.ixletro.android.tasker.ActionListListener
{
    final SceneEditElement el;
    SceneEditElementActionListener(SceneEditElement el)
    {
        this.el = el;
    }
    @Override
    public final void onItemAction (int idx, ActionType type)
	{
		// Stored on the editor so it outlives this call; the Icon case only completes later, when
		// the result for request code 4 arrives.
		el.actionIndex = idx;
		ListItem item = (ListItem) el.itemList.getItemAtPosition (idx);

		ListElement pvp = el.editedElement.asList ();

		switch (type)
		{
			case Icon :
			{
				Intent i = ImageSelect.getIntent (el, 127);
				el.startActivityForResult (i, 4);
			}
			break;

			case Action :
			{
				// Passes null when the item has no action yet.
				el.editItemAction (idx, item.hasAction () ? item
						.getAction () : null);
			}
			break;

			case SelectedNowUnchecked :
				pvp.deselectItem (idx);
				break;

			case SelectedNowChecked :
				// The adapter is refreshed only when selectItem returns true; deselecting triggers
				// no refresh here.
				if (pvp.selectItem (idx))
					pvp.notifyAdapterChanged ();
				break;

			default :
				break;
		}

	}

}
