/*
 * Performs a deferred content update. When run, it loads TaskerData from the stored context and
 * passes it, together with the stored name and value, to the owner's updateContent with a final
 * argument of 0.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

final class ElementLoadRunnable implements Runnable
{
    final TaskElement owner;
    final Context context;
    final String name;
    final String value;
    final android.os.Bundle extras;
    ElementLoadRunnable(TaskElement owner, Context context, String name, String value, Bundle extras)
    {
        this.owner = owner;
        this.context = context;
        this.name = name;
        this.value = value;
        this.extras = extras;
    }
    @Override
    public final void run ()
	{
		owner.updateContent (context, TaskerData.load(context), name, value, 0);
	}

}
