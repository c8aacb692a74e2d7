package net.ixletro.android.tasker;

/**
 * The owner of the drags that reorder the profile list, kept by ProfileListAdapter.setHandlers
 * next to the other row handlers. The rows call nothing on it: a drag starts on a row's drag
 * margin through the list's own touch listener (ListDragHelper), and the owner handles the drop.
 */
public interface ProfileDragHandler
{
}
