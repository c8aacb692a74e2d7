/*
 * Commands that WebElement.runCommand can post for a WebView to run.
 */
package net.ixletro.android.tasker;

public enum WebCommand {
    ClearCache, ClearHistory, Find, FindNext, GoBack, GoForward, LoadURL, PageBottom, PageDown, PageTop, PageUp, Reload, ShowZoomControls, StopLoading, ZoomIn, ZoomOut;
}
