/*
 * A task that runCommand posts to the WebView's queue, so each command runs later on the view's UI
 * thread. run maps each command to one WebView call. The argument is read only by Find, as the
 * search text, and by LoadURL, as the address.
 */
package net.ixletro.android.tasker;

import android.webkit.WebSettings;
import android.webkit.WebView;

final class WebCommandRunner implements Runnable {
    final WebElement element;
    final WebCommand command;
    final WebView webView;
    final String argument;

    WebCommandRunner(WebElement element, WebCommand command, WebView webView, String argument) {
        this.element = element;
        this.command = command;
        this.webView = webView;
        this.argument = argument;
    }

    public final void run() {
        switch (this.command) {
            case ClearHistory:
                this.webView.clearHistory();
                break;
            case ClearCache:
                // Passing true also removes the cache files stored on disk, not only the memory
                // cache.
                this.webView.clearCache(true);
                break;
            case Find:
                this.webView.findAll(this.argument);
                break;
            case FindNext:
                // Searching forward moves to the next match from the last findAll.
                this.webView.findNext(true);
                break;
            case GoBack:
                // Going back or forward happens only if the history allows it; otherwise the
                // command does nothing.
                if (this.webView.canGoBack())
                    this.webView.goBack();
                break;
            case GoForward:
                if (this.webView.canGoForward())
                    this.webView.goForward();
                break;
            case PageUp:
                // With false the view moves one page; PageBottom and PageTop pass true to jump to
                // the end.
                this.webView.pageUp(false);
                break;
            case PageDown:
                this.webView.pageDown(false);
                break;
            case PageBottom:
                this.webView.pageDown(true);
                break;
            case PageTop:
                this.webView.pageUp(true);
                break;
            case Reload:
                this.webView.reload();
                break;
            case ShowZoomControls:
                // Zoom support and the built-in controls are turned on first, so the zoom picker
                // has controls to show.
                WebSettings webSettings = this.webView.getSettings();
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                this.webView.invokeZoomPicker();
                break;
            case LoadURL:
                this.webView.loadUrl(this.argument);
                break;
            case StopLoading:
                this.webView.stopLoading();
                break;
            case ZoomIn:
                this.webView.zoomIn();
                break;
            case ZoomOut:
                this.webView.zoomOut();
                break;
        }
    }
}
