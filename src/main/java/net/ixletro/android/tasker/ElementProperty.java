/*
 * Element attributes named Position, Size, Value and Visibile.
 */
package net.ixletro.android.tasker;

public enum ElementProperty
{
	Position,
	Size,
	Value,
	Visibile
}
