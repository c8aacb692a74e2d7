/*
 * Orders TaskerProfile objects by display text, ignoring case. A profile with a name uses it; a
 * profile without one uses a description built from the resources. Named and unnamed profiles
 * therefore interleave alphabetically in one list.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Comparator;

final class ResourceNameComparator implements Comparator
{
	ResourceNameComparator(TaskerData data, Resources res)
	{
		this.res = res;
		this.data = data;
	}
	
	@Override
	public final int compare(Object o1, Object o2)
	{
        TaskerProfile p1 = (TaskerProfile)o1;
        TaskerProfile p2 = (TaskerProfile)o2;

        // The flags passed to buildDescription must stay the same on both sides, or the two
        // strings would not be comparable.
        String s1 = p1.hasName() ?
                        p1.getName() :
                        p1.buildDescription(res, true, false, false);

        String s2 = p2.hasName() ?
                        p2.getName() :
                        p2.buildDescription(res, true, false, false);

        return s1.compareToIgnoreCase(s2);
	}
	
	
	final TaskerData data;
	final Resources res;
}
