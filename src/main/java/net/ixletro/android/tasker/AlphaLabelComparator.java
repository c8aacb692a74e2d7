/*
 * Orders DisplayConfig objects alphabetically by getName, ignoring case, so "alarm" sorts before
 * "Bedtime"; any other element type throws ClassCastException.
 */
package net.ixletro.android.tasker;

import java.util.Comparator;

final class AlphaLabelComparator implements Comparator
{
	AlphaLabelComparator(TaskerData data)
	{
		this.data = data;
	}
	
	@Override
	public final int compare(Object o1, Object o2)
	{
		DisplayConfig cd1 = (DisplayConfig)o1;
        DisplayConfig cd2 = (DisplayConfig)o2;
        
        return cd1.getName().compareToIgnoreCase(cd2.getName());
	}
	
	
	final TaskerData data;
}
