/*
 * Handles clicks on an element's view by firing a Click event without bindings; when the element
 * reports itself selectable, it also schedules a display reset 100 ms later on the same view.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ElementClickListener implements View.OnClickListener
{
    final TaskElement owner;
    final View view;
    final ElementEventListener listener;
    ElementClickListener(TaskElement owner, View view, ElementEventListener listener)
    {
        this.owner = owner;
        this.view = view;
        this.listener = listener;
    }
	@Override
	public final void onClick(View view)
	{
		if(owner.isSelectable ())
			this.view.postDelayed (new ElementClickResetRunnable (this), 100);
		owner.fireEventNoBinds (listener, ElementEvent.Click);
	}
}
