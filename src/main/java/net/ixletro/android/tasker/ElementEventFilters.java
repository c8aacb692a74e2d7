/*
 * Keeps an element's event filters in two parallel lists, where position i in events names the
 * event type of the filter at position i. Lookups scan events linearly, so both lists must stay
 * the same length, and addFilter is the only method that grows them.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ElementEventFilters
{
	private List events;
	private List filters;
	final TaskElement owner;
	public ElementEventFilters (TaskElement owner)
	{
		this.owner = owner;
		events = new ArrayList ();
		filters = new ArrayList ();
	}
	
	private int indexOfEvent (ElementEvent t)
	{
		int idx = 0;
		for(Iterator i = events.iterator ();i.hasNext ();)
		{
			ElementEvent et = (ElementEvent) i.next ();
			if(et == t)
				return idx; // found
			
			idx++;
		}
		return -1; // not found
	}
	
	/**
	 * Adding the same event twice keeps both entries, but lookups only ever return the earlier
	 * one.
	 */
	public final void addFilter (ElementEvent event, EventFilter filter)
	{
		events.add (event);
		filters.add (filter);
	}
	
	public final boolean hasFilter (ElementEvent eventType)
	{
		return indexOfEvent (eventType) != -1;
	}
	
	public final EventFilter getFilter (ElementEvent eventType)
	{
		EventFilter ret = null;
		int idx = indexOfEvent (eventType);
		// A missing type yields null, so callers such as the drag listener must check the result.
		if(idx == -1)
			Logger.debug ("SE", "getFilter: no filter of type "+eventType.toString ());
		else
			ret = (EventFilter) filters.get (idx);
		return ret;
	}
}
