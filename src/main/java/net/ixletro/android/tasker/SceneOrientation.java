/*
 * Two scene orientation values, Port and Land, in that ordinal order.
 */
package net.ixletro.android.tasker;

public enum SceneOrientation {
	Port,
	Land
}
