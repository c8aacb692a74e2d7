/*
 * Formats stored at param 7: plain, plain with auto-links, or HTML.
 */
package net.ixletro.android.tasker;

public enum TextFormat {
    PlainText, PlainTextLinked, HTML;
}
