/*
 * Routes every touch on its view to the element editor's handleTouch, whose result decides whether
 * the event is consumed.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

final class SceneEditElementTouchListener implements View.OnTouchListener
{
    final SceneEditElement el;
    SceneEditElementTouchListener(SceneEditElement el)
    {
        this.el = el;
    }
	@Override
	public final boolean onTouch (View v, MotionEvent me)
	{
		return el.handleTouch (me);
	}

}
