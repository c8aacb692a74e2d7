/*
 * Defers a call to the owner's updateDisplayGeometry until this runnable is executed.
 */
package net.ixletro.android.tasker;

final class ElementRefreshRunnable implements Runnable
{
    final TaskElement owner;
    ElementRefreshRunnable(TaskElement owner)
    {
        this.owner = owner;
    }
	@Override
	public final void run ()
	{
		owner.updateDisplayGeometry ();
	}

}
