/*
 * Layout modes at param 6: none, shrink text to fit, or scroll.
 */
package net.ixletro.android.tasker;

public enum TextLayoutMode {
    None, Squash, Scroll;
}
