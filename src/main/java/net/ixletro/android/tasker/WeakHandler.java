/*
 * Turns any message it handles into message 1 on a callback handler that it holds only weakly.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakHandler extends Handler {
    WeakReference reference;

    /**
     * super() binds this handler to the looper of the thread that constructs it.
     */
    WeakHandler(Handler callbackHandler) {
        super();
        this.reference = new WeakReference(callbackHandler);
    }

    @Override
    public final void handleMessage(Message message) {
        Handler callbackHandler = (Handler) this.reference.get();
        // Once the callback handler has been garbage collected, messages are silently dropped.
        if (callbackHandler != null) {
            // The incoming message's what value is not checked.
            callbackHandler.sendEmptyMessage(1);
        }
    }
}
