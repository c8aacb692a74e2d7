/*
 * Names two alpha modes, Alpha and User; values() keeps that order.
 */
package net.ixletro.android.tasker;

public enum AlphaMode {
	Alpha,
	User
}
