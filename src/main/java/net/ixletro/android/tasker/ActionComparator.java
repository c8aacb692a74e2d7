package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders action codes case-insensitively by action name.
 */
final class ActionComparator implements Comparator
{
	@Override
	public final int compare(final Object o1, final Object o2)
	{
		return ActionSpecs.getActionName((Integer) o1).compareToIgnoreCase(ActionSpecs.getActionName((Integer) o2));
	}
}
