package net.ixletro.android.tasker;

/**
 * Runs after a click's 100 ms delay and calls the owner's onDisplayChanged, so, for example,
 * ButtonElement can restore its default background.
 */
final class ElementClickResetRunnable implements Runnable
{
    final ElementClickListener listener;
    ElementClickResetRunnable(ElementClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public final void run()
    {
        listener.owner.onDisplayChanged();
    }
}
