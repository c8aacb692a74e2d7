/*
 * The kinds of item an Entity reports through getType.
 */
package net.ixletro.android.tasker;

public enum EntityType
{
	Profile,
	Task,
	Scene,
	Variable
};
