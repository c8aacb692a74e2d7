/*
 * Scene editing modes; dialog choices map onto these by ordinal position.
 */
package net.ixletro.android.tasker;

enum EditMode
{
	NORMAL,
	MOVE,
	RESIZE
	}
