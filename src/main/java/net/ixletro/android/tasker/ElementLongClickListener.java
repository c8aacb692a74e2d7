/*
 * Turns a long press on an element's view into a LongClick event without bindings; returning true
 * tells Android the press was handled, so no ordinary click follows it.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class ElementLongClickListener implements View.OnLongClickListener
{
    final TaskElement owner;
    final ElementEventListener listener;
    ElementLongClickListener(TaskElement owner, ElementEventListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

	@Override
	public final boolean onLongClick(View view)
	{
		owner.fireEventNoBinds (listener, ElementEvent.LongClick);
		return true;
	}
}
