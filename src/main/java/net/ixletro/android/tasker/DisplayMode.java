package net.ixletro.android.tasker;

/**
 * How a SelectionAdapter shows the items of a list: Build is the item editor list (icon, label,
 * action and check box per row); DisplayEdit and DisplayLive draw each item through the list's
 * item layout, in the scene editor (locked, no events) and in a running scene.
 */
public enum DisplayMode
{
	Build,
	DisplayEdit,
	DisplayLive
}
