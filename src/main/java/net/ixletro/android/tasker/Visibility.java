/*
 * Visibility states for an item, with Unset as the result of parsing unrecognised text.
 */
package net.ixletro.android.tasker;

public enum Visibility
{
	Unset,
	Public,
	Private
}
