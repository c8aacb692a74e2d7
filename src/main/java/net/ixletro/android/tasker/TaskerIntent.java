/*
 * Intent subclass with static helpers. It reads the platform SDK level reflectively and uses it to
 * pick the store package for a market-view intent. It also builds a filter for task-complete
 * broadcasts and checks a tag value against a fixed range.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PatternMatcher;

import java.lang.reflect.Field;
import java.util.Random;

public final class TaskerIntent extends Intent {
    private static Random random = new Random();

    /**
     * Reads Build.VERSION.SDK_INT by reflection. If the field is missing or access fails it keeps
     * 3, so a failure is treated like SDK level 3.
     */
    private static int getSdkVersion() {
        int ver = 3;
        try {
            Class<?> buildClass = Build.VERSION.class;
            Field f = buildClass.getField("SDK_INT");
            ver = f.getInt(null);
        }
        catch (Exception e) { }

        return ver;
    }

	public static Intent getMarketIntent(boolean full) {
		final String name;
		// Only SDK level 3, or a failed read, selects the first package name; every other level
		// gets the second.
		boolean cupcake = (getSdkVersion() == 3);
		if(cupcake) {
			name = "net.ixletro.android.taskercupcake";
		} else {
			name = "net.ixletro.android.taskerm";
		}
		
		final Uri marketURI = Uri.parse("market://details?id=" + name);
		return (new Intent(Intent.ACTION_VIEW, marketURI));
	}

    public static IntentFilter getTaskCompleteFilter(String tbName) {
        IntentFilter filter = new IntentFilter("net.ixletro.android.tasker.ACTION_TASK_COMPLETE");
        filter.addDataScheme("task");
        // The literal pattern matches only a data path exactly equal to tbName, with no wildcards.
        filter.addDataPath(tbName, PatternMatcher.PATTERN_LITERAL);
        return filter;
    }

    public static boolean isInRange(int maxTag) {
        // Inclusive on both ends: 0 and 10 pass, while -1 and 11 fail.
        return maxTag >= 0 && maxTag <= 10;
    }
}
