/*
 * Orders TaskerProfile objects by ascending numeric id using Integer.compareTo, so id 3 sorts
 * before id 12, not after it as text would.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class IdComparator implements Comparator
{
	IdComparator(TaskerData data)
	{
		this.data = data;
	}
	
	@Override
	public final int compare(Object o1, Object o2)
	{
		TaskerProfile p1 = (TaskerProfile)o1;
        TaskerProfile p2 = (TaskerProfile)o2;

        Integer id1 = new Integer(p1.getId());
        Integer id2 = Integer.valueOf(p2.getId());
        
        return id1.compareTo(id2);
	}

	
	final TaskerData data;
}
