/*
 * Debounces content-change notifications for one registry key. Each onChange registers the key if
 * needed, restarts a delayed message 2 on an internal WeakHandler, and only after delayMs pass
 * without a further change does that handler post message 1 to the callback handler. stop releases
 * the key's wake lock and drops any pending delayed message.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

final class ContentObserverWrapper extends ContentObserver {
    private Context context;
    private Handler delayHandler;
    private long delayMs;
    private Handler handler;
    private String key;

    public ContentObserverWrapper(Context context, String registryKey, long delayMs, Handler callbackHandler) {
        super(callbackHandler);
        this.handler = null;
        this.delayHandler = null;
        this.handler = callbackHandler;
        // The application context is kept instead of the caller's context, so a long-lived
        // observer does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.key = registryKey;
        this.delayMs = delayMs;
        // The delay handler references the callback handler only weakly, so a pending delayed
        // message does not keep the callback handler reachable.
        this.delayHandler = new WeakHandler(this.handler);
    }

    /**
     * Message 2 is the pending debounce timer; removing it means no notification fires for changes
     * seen so far.
     */
    private void cancelPending() {
        if (this.delayHandler.hasMessages(2)) {
            this.delayHandler.removeMessages(2);
        }
    }

    public final void stop() {
        // Releases the wake lock only when the key is still registered.
        if (ContentRegistry.isRegistered(this.key)) {
            ContentRegistry.releaseWakeLock(this.context, this.key);
        }
        cancelPending();
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Registration happens lazily on the first change, not in the constructor.
        if (!ContentRegistry.isRegistered(this.key)) {
            ContentRegistry.register(this.context, this.key);
        }
        super.onChange(selfChange);
        // debounce: restart the delayed notification on every change
        cancelPending();
        // Example: with delayMs 500 and changes at 0 ms and 300 ms, the first timer is cancelled
        // and message 1 is sent around 800 ms.
        this.delayHandler.sendEmptyMessageDelayed(2, this.delayMs);
    }
}
