/*
 * Clears the search, then sends a long-pressed item's position to the Tasker handler for the
 * current entity type, with true as the long-press flag. Returning true consumes the long press.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class TaskerItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final Tasker tasker;
	
	TaskerItemLongClickListener(Tasker tasker) {
		this.tasker = tasker;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int position, long id){
					
		tasker.setSearch(null);
		
		switch (tasker.getCurrentEntityType()) {
		case Task:
			tasker.onTaskItemClick(position, true);
			break;
		case Scene:
			tasker.onSceneItemClick(position, true);
			break;
		case Variable:
			tasker.onVariableItemClick(position, true);
			break;
		default:
			break;
		}

		return true;
	}
}
