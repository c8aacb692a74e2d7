package net.ixletro.android.tasker;

/**
 * How a text is matched. Only the Contains mode is named by the code (ContainsModeIndex).
 */
enum MatchMode
{
	Contains
}
