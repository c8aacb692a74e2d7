/*
 * Orders boxed event codes by their event labels, ignoring case, so category lists sort by the
 * names users see.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class EventNameComparator implements Comparator
{
	@Override
	public final int compare(final Object _d1, final Object _d2)
	{
		final int eventCode1 = (Integer) _d1;
		final int eventCode2 = (Integer) _d2;
		
		return EventSpecs.getEventLabel(eventCode1).compareToIgnoreCase(
			EventSpecs.getEventLabel(eventCode2));
	}
}
