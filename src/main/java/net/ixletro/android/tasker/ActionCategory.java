package net.ixletro.android.tasker;

/**
 * The two kinds of plugin: ones that run as actions and ones that are tested as conditions.
 */
public enum ActionCategory
{
	Action,
	Condition
}
