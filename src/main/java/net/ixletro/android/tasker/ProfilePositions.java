package net.ixletro.android.tasker;

import java.util.HashMap;
import java.util.Map;

/**
 * List positions read from profiles saved by older forms, which kept a position per tab (tab -1
 * is the flat list). The store uses them once after loading to order the profiles it files into a
 * project, then clears them.
 */
final class ProfilePositions
{
	private static final Map<Integer, Map<Integer, Integer>> positions = new HashMap<Integer, Map<Integer, Integer>>();

	public static synchronized void setPosition(int profileId, int tab, int position)
	{
		Map<Integer, Integer> byTab = positions.get(profileId);
		if (byTab == null)
		{
			byTab = new HashMap<Integer, Integer>();
			positions.put(profileId, byTab);
		}
		byTab.put(tab, position);
	}

	/**
	 * -1 when none was recorded.
	 */
	public static synchronized int getPosition(int profileId, int tab)
	{
		Map<Integer, Integer> byTab = positions.get(profileId);
		Integer pos = (byTab == null) ? null : byTab.get(tab);
		return (pos == null) ? -1 : pos;
	}

	public static synchronized void clear()
	{
		positions.clear();
	}
}
