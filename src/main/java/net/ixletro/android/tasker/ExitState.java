/*
 * Four named exit states; None is declared first, so its ordinal is zero.
 */
package net.ixletro.android.tasker;

public enum ExitState
{
    None,
    Cancelled,
    Error,
    NeedRestart
}
