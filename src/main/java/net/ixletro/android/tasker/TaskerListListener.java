/*
 * Passes the second argument of onTabChangeRequested to onListTabChangeRequested and long presses
 * to onListTabLongPress. Drags are ignored.
 */
package net.ixletro.android.tasker;

final class TaskerListListener implements TabStripListener {

	final Tasker tasker;
	
	TaskerListListener(Tasker tasker) {
		this.tasker = tasker;
	}
	
	@Override
	public final boolean onTabChangeRequested(int tabCode, int fromIndex) {
		return tasker.onListTabChangeRequested(fromIndex);
	}
	
	@Override
	public final void onTabLongPress(int tabCode) {
		tasker.onListTabLongPress(tabCode);
	}
	
	@Override
	public final void onTabDrag(int tabCode, int direction, boolean drop) { }
}
