/*
 * Lists three execution modes: None, UI and Exe.
 */
package net.ixletro.android.tasker;

public enum ExecMode
{
	None,
	UI,
	Exe
}
