/*
 * How list items may be selected; stored as an ordinal in param 3, and an out-of-range value reads
 * back as None.
 */
package net.ixletro.android.tasker;

public enum SelectionMode {
    None, Single, Multiple
}
