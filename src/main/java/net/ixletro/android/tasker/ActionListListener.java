package net.ixletro.android.tasker;

/**
 * Told by a SelectionAdapter when an item is tapped: in a running list to pick it, in the item
 * editor to edit its icon or action or to check or uncheck it.
 */
public interface ActionListListener
{
	void onItemAction(int index, ActionType type);
}
