/*
 * Orders strings ignoring case; elements must be Strings or the cast throws.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        return ((String)o1).compareToIgnoreCase((String)o2);
    }
}
