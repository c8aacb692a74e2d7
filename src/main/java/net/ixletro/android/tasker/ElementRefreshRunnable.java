package net.ixletro.android.tasker;

final class ElementRefreshRunnable implements Runnable
{
    final BaseElement owner;
    ElementRefreshRunnable(BaseElement owner)
    {
        this.owner = owner;
    }
	@Override
	public final void run ()
	{
		// Deferred so padding is recomputed when the queue runs this.
		owner.updatePadding ();
	}

}
