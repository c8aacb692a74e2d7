/*
 * Compares Long values in natural order, or in reverse when descending is true; false therefore
 * sorts ascending.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class DescendingLongComparator implements Comparator
{
    final boolean descending;

    DescendingLongComparator(boolean order)
    {
        descending = order;
    }

    public final int compare(Object o1, Object o2)
    {
        Long lo1 = (Long)o1;
        Long lo2 = (Long)o2;
        return descending ? lo2.compareTo(lo1) : lo1.compareTo(lo2);
    }
}
