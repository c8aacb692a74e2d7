package net.ixletro.android.tasker;

/**
 * Mirrors every enabled change onto the owner's OK button.
 */
final class DialogEnableListener implements EnabledListener {
    final PaintDialog owner;

    DialogEnableListener(PaintDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onEnabledChanged(boolean enabled) {
        this.owner.okButton.setEnabled(enabled);
    }
}
