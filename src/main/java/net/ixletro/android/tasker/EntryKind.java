/*
 * Kinds of run-log entry; RunLogEntryToggle maps checkbox index to these by ordinal.
 */
package net.ixletro.android.tasker;

public enum EntryKind {
	Profile,
	Task,
	Action
}
