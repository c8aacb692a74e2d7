/*
 * Style used when a new ListElement builds its built-in item layout.
 */
package net.ixletro.android.tasker;

public enum ListStyle {Standard, IconGrid}
