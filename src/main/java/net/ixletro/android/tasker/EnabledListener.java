package net.ixletro.android.tasker;

/**
 * Callback that receives a single flag whenever something's enabled state changes.
 */
public interface EnabledListener {
    void onEnabledChanged(boolean z);
}
