/*
 * Makes a view blink: run posts eight steps to the view, 200 ms apart from 0 to 1400 ms, that
 * alternately hide and show it.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final View view;
    
    BlinkRunnable(View row)
    {
        view = row;
    }

    public final void run()
    {
        final int limit = 8;
        int delay = 0;
        for (int i = 0; i < limit; i++)
        {
            Runnable step = new BlinkStepRunnable(this, i);
            view.postDelayed(step, delay);
            delay += 200;
        }
    }
}
