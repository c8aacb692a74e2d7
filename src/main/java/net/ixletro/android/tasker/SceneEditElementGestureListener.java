/*
 * Tab strip callbacks for the element editor. Only tab change requests do anything: they are
 * delegated to changeTab, whose boolean answers the request, while drags and long presses are
 * ignored.
 */
package net.ixletro.android.tasker;

final class SceneEditElementGestureListener implements TabStripListener
{
    final SceneEditElement el;
    SceneEditElementGestureListener(SceneEditElement el)
    {
        this.el = el;
    }
		@Override
		public final void onTabDrag (int p1, int p2, boolean p3)
		{
			
		}

		@Override
		public final boolean onTabChangeRequested (int currIdx, int idxOffset)
		{
			return el.changeTab (currIdx, idxOffset);
		}

		@Override
		public final void onTabLongPress (int idx)
		{
			
		}
	}
