/*
 * Sorts item keys in place by their resource labels, keeping two given codes at the end.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TaskSorter
{
	public static void sortItems(Context context, int nextToLastCode, int lastCode,
			                     List itemKeys, Map labelsByKey)
    {
        // The parameters arrive as nextToLastCode then lastCode, but the comparator takes lastCode
        // first.
        Collections.sort(itemKeys, new ItemLabelComparator(lastCode, nextToLastCode, context, labelsByKey));
    }

}
