/*
 * One blink step: even step numbers make the shared view invisible and odd ones visible, so the
 * eighth and last step, 7, leaves it shown.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class BlinkStepRunnable implements Runnable
{
    final BlinkRunnable blink;
    final int step;
    
    BlinkStepRunnable(BlinkRunnable runnable, int iteration)
    {
        blink = runnable;
        step = iteration;
    }

    public final void run()
    {
        int visibility = step % 2 == 0 ? View.INVISIBLE : View.VISIBLE;
        blink.view.setVisibility(visibility);
    }
}
