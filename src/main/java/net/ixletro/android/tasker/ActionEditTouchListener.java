/*
 * Forwards each touch on its view to the owning ActionEdit; the boolean from onListTouch tells
 * Android whether the touch is consumed.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class ActionEditTouchListener implements android.view.View.OnTouchListener
{
    final ActionEdit edit;
    ActionEditTouchListener(ActionEdit edit)
    {
        this.edit = edit;
    }
	@Override
	public final boolean onTouch (View v, MotionEvent me)
	{
		return edit.onListTouch (me);
	}
}
