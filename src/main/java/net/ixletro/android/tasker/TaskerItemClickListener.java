/*
 * Clears the search, then sends a tapped item's position to the Tasker handler for the current
 * entity type (task, scene or variable), with false as the long-press flag. Other entity types are
 * ignored.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class TaskerItemClickListener implements AdapterView.OnItemClickListener {
	
	final Tasker tasker;
	
	TaskerItemClickListener(Tasker tasker) {
		this.tasker = tasker;
	}
	
    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id){
    	
		tasker.setSearch(null);
		
		switch (tasker.getCurrentEntityType()) {
		case Task:
			tasker.onTaskItemClick(position, false);
			break;
		case Scene:
			tasker.onSceneItemClick(position, false);
			break;
		case Variable:
			tasker.onVariableItemClick(position, false);
			break;
		default:
			break;
		}
		
	}
}
