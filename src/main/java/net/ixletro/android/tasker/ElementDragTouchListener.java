/*
 * Detects stroke gestures on an element's view. It records the finger-down point, and on finger-up
 * measures the displacement. If a Stroke filter is registered and matches, it fires a Stroke event
 * with %stroke_len and %stroke_dir bindings. Only ACTION_DOWN can return true, and only for a
 * plain TextView or ImageView while dragging is disabled.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ElementDragTouchListener implements View.OnTouchListener
{

	final TaskElement owner;
    final boolean dragEnabled;
    final ElementEventFilters filters;
    final ElementEventListener listener;
    /**
     * -1 in both means no down point is recorded; both are reset after every up.
     */
    float downX, downY;

    ElementDragTouchListener (TaskElement e, boolean dragEnabled, ElementEventFilters filters, ElementEventListener listener)
	{
		owner=  e;
		this.dragEnabled = dragEnabled;
		this.filters = filters;
		this.listener = listener;
		downX = -1;
		downY = -1;
	}
	@Override
	public final boolean onTouch (View v, MotionEvent event)
	{
		boolean consumed = false;
		switch(event.getAction ())
		{
			case MotionEvent.ACTION_MOVE:
				break;
				
			case MotionEvent.ACTION_DOWN:
				
				downX = event.getX ();
				downY = event.getY ();
				
				// plain text and image views consume the touch unless dragging is enabled
				consumed = (v.getClass () == TextView.class || v.getClass () == ImageView.class) && !dragEnabled;
				break;
				
			case MotionEvent.ACTION_UP:
				// An up with no recorded down, such as after construction, fires nothing.
				if(downX != -1d && downY != -1d)
				{
					float dx = event.getX () - downX;
					// dy is reversed so that upward movement is positive, because screen y grows
					// downward: a down at y=300 and an up at y=100 give dy=200.
					float dy = downY - event.getY ();
					// getFilter returns null, after a debug log, when no Stroke filter was added.
					StrokeFilter f = (StrokeFilter) filters.getFilter (ElementEvent.Stroke);
					if(f != null && f.matches (dx, dy))
						owner.fireEventNoBinds (listener, ElementEvent.Stroke, 
							new StringPair ("%stroke_len", StrokeFilter.distance (dx, dy)),
							new StringPair ("%stroke_dir", StrokeFilter.getDirection (dx, dy).toString ())
						);
				}
				downX = -1;
				downY = -1;
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return consumed;
	}
}
