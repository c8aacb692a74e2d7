package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches of the task editor's action list to the editor, which drags rows.
 */
final class ActionTouchListener implements View.OnTouchListener
{
	final MacroEditView view;

	ActionTouchListener(MacroEditView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		return view.handleTouch(event);
	}
}
