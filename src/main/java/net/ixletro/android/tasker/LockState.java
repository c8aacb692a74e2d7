/*
 * Lock icon states, whose ordinals index LockDialog.lockAlphas and lockIcons.
 */
package net.ixletro.android.tasker;

public enum LockState
{
    NoLock,
    Locked,
    LockedImplicit,
    Unlocked,
    UnlockedImplicit
}
