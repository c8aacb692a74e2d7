package net.ixletro.android.tasker;

/**
 * The action editor for actions with a long script argument (code 129): the same screen, but the
 * manifest gives it a soft-input mode that pans instead of resizing the window.
 */
public class ActionEditNoResize extends ActionEdit
{
}
