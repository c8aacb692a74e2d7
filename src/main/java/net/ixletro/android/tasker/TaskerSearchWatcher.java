/*
 * After each edit of the search text, sets the full new text as the searchFilter's filter text,
 * then applies the filter. The two earlier callbacks do nothing.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

final class TaskerSearchWatcher implements TextWatcher {
	
	final Tasker tasker;
	
	TaskerSearchWatcher(Tasker tasker) {
		this.tasker = tasker;
	}
		
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { }
	
	@Override
	public final void afterTextChanged(Editable s) {
		tasker.searchFilter.setFilterText(s.toString());
		tasker.searchFilter.applyFilter();
	}  
}
