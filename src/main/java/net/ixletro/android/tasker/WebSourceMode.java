/*
 * Where a web element's slot 2 source comes from: an address, a file path, or literal content.
 */
package net.ixletro.android.tasker;

public enum WebSourceMode {
    Uri, File, Direct;
}
