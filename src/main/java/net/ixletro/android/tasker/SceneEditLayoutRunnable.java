/*
 * Posted from the launch listener's layout callback; it logs the editor state under onLayout and
 * then scales the scene to fit.
 */
package net.ixletro.android.tasker;

final class SceneEditLayoutRunnable implements Runnable
{
    final SceneEditLaunchListener listener;
    SceneEditLayoutRunnable(SceneEditLaunchListener listener)
    {
        this.listener = listener;
    }
    @Override
    public final void run()
    {
        listener.edit.logState("onLayout");
        listener.edit.scaleToFit();
    }
}
