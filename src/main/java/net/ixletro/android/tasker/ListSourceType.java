/*
 * Where a list's items come from; ListElement stores the ordinal in param 1, so reordering changes
 * the meaning of saved values.
 */
package net.ixletro.android.tasker;

public enum ListSourceType {
    Manual, VarArray, Var
}
