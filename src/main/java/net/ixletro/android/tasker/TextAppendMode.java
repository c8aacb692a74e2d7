/*
 * The ways updateText combines new text with the element's current text.
 */
package net.ixletro.android.tasker;

public enum TextAppendMode {
    ReplaceExisting, Prepend, Append;
}
