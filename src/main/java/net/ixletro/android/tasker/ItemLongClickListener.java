package net.ixletro.android.tasker;

/**
 * Told by a SelectionAdapter when an item of a running list is long-pressed.
 */
public interface ItemLongClickListener
{
	void onItemLongClick(int index);
}
