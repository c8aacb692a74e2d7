/*
 * When a slider shows its value: never, only while dragged, or always.
 */
package net.ixletro.android.tasker;

public enum ValueDisplayMode {
    Never, WhileChanging, Always;
}
