/*
 * Orders ElapsedRecord objects by getDuration, shortest first; other object types cause a
 * ClassCastException.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class DurationComparator implements Comparator
{
	@Override
	public final int compare(Object object1, Object object2)
	{
		ElapsedRecord er1 = (ElapsedRecord) object1;
		ElapsedRecord er2 = (ElapsedRecord) object2;

		Integer d1 = new Integer(er1.getDuration());
		Integer d2 = new Integer(er2.getDuration());

		return d1.compareTo(d2);
	}
}
