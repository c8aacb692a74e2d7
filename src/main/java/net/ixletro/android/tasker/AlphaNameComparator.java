/*
 * Orders Task objects by name, ignoring case; handing it any other element type makes the cast
 * throw ClassCastException.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class AlphaNameComparator implements Comparator
{
	AlphaNameComparator(TaskerData data)
	{
		this.data = data;
	}
	
	@Override
	public final int compare(Object o1, Object o2)
	{
		Task t1 = (Task)o1;
        Task t2 = (Task)o2;
        return t1.getName().compareToIgnoreCase((t2.getName()));
	}
	
	
	final TaskerData data;
}
