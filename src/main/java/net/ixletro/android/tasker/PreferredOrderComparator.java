/*
 * Sorts strings ignoring case, except that one equal to first goes before all others and one equal
 * to second after all others. A null preference is skipped, and first is checked before second.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class PreferredOrderComparator implements Comparator
{
    final String first;
    final String second;

    PreferredOrderComparator(String firstName, String secondName)
    {
        first = firstName;
        second = secondName;
    }

    public final int compare(Object lhs, Object rhs)
    {
        String o1 = (String)lhs;
        String o2 = (String)rhs;

        if (first != null)
        {
            if (first.equals(o1)) return -1;
            if (first.equals(o2)) return 1;
        }
        if (second != null)
        {
            if (second.equals(o1)) return 1;
            if (second.equals(o2)) return -1;
        }
        return o1.compareToIgnoreCase(o2);
    }
}
