/*
 * Forwards tab strip events to Tasker: change requests go to canChangeTab and long presses go to
 * showTabMenu. Drags on Task or Scene tabs may switch tabs and set the drag indicator's alpha.
 */
package net.ixletro.android.tasker;

final class TaskerGridListener implements TabStripListener {

	final Tasker tasker;
	
	TaskerGridListener(Tasker tasker) {
		this.tasker = tasker;
	}
	
	@Override
	public final boolean onTabChangeRequested(int fromIndex, int tabCode) {
		return tasker.canChangeTab(tabCode);
	}

	@Override
	public final void onTabLongPress(int tabCode) {
		tasker.showTabMenu(tabCode);
	}
	
	@Override
	public final void onTabDrag(int tabCode, int direction, boolean drop) {
		if (tasker.isDragging())
			return;

		int alpha = 255;
		EntityType etype = tasker.getTabType(tabCode);
		if (etype == EntityType.Task || etype == EntityType.Scene) {
			// Direction 0 dims the indicator to 35. A drop with a nonzero direction switches tabs
			// (left when direction is 1) and also dims it. A nonzero drag without a drop sets
			// alpha 255.
			if (direction != 0) {
				if (drop) {
					boolean switchLeft = (direction == 1);
					tasker.showTabSwitch(switchLeft, true, false);		
				
					if (switchLeft)
						UsageTipHelper.tipOnce(tasker, 1569);
					alpha = 35;
				}
			}
			else
				alpha = 35;
			tasker.dragIndicator.setAlpha(alpha);
		}
	}
	
}
