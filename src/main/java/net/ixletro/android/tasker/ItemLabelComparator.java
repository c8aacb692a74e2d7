/*
 * Orders Integer keys for sorting. lastCode goes to the end and nextToLastCode just before it.
 * Other keys compare by their resource label, ignoring case.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.Comparator;
import java.util.Map;

final class ItemLabelComparator implements Comparator
{
    final int lastCode;
    final int nextToLastCode;
	final Context context;
	/**
	 * Maps each key to the Integer resource id of its label.
	 */
	final Map labelsByKey;

    ItemLabelComparator(int lastCode, int nextToLastCode, Context context, Map labelsByKey)
    {
    	this.lastCode = lastCode;
    	this.nextToLastCode = nextToLastCode;
    	this.context = context;
    	this.labelsByKey = labelsByKey;
	}
	@Override
    public final int compare(Object o1, Object o2)
    {
		int order;

    	Integer i1 = (Integer)o1;
    	Integer i2 = (Integer)o2;

    	// lastCode always sorts to the end, nextToLastCode just before it, the rest by label
    	if (i1 == lastCode)
    		order = 1;
    	else if (i2 == lastCode)
    		order = -1;
        else if (i1 == nextToLastCode)
		    order = 1;
	    else if (i2 == nextToLastCode)
            order = -1;
        else {
    		// Each compared key other than the two fixed codes needs an entry here. For example,
    		// keys 3 and 7 labelled "beta" and "Alpha" sort 7 before 3.
    		String s1 = ResourceUtils.getString(context, (int)(Integer)labelsByKey.get(i1), new Object[0]);
    		String s2 = ResourceUtils.getString(context, (int)(Integer)labelsByKey.get(i2), new Object[0]);

    		order = s1.compareToIgnoreCase(s2);
    	}
    	return order;
    }

}
