/*
 * Orders boxed state codes by their display names from TaskerStates, ignoring case; loadNames must
 * have run before sorting.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class StateNameComparator implements Comparator
{
	@Override
	public final int compare(Object a, Object b)
	{
		Integer aname = (Integer)a,
			bname = (Integer)b;
		return TaskerStates.getStateName(aname.intValue()).compareToIgnoreCase(TaskerStates.getStateName(bname.intValue()));
	}
}
