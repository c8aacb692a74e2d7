package net.ixletro.android.tasker;

/**
 * What happened to an item of an item list in an editor: its icon or its action was tapped for
 * editing, or it was checked or unchecked.
 */
public enum ActionType
{
	Icon,
	Action,
	SelectedNowChecked,
	SelectedNowUnchecked
}
