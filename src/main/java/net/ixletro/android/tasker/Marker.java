/*
 * An empty interface that declares no methods.
 */
package net.ixletro.android.tasker;

public interface Marker {
}
