/*
 * WebViewClient that turns page loads and link clicks into element events. onPageFinished fires
 * PageLoaded with %url when a filter for it is bound. shouldOverrideUrlLoading fires LinkClick
 * when the URL matches the filter's glob, or for every URL if no glob is set, and can block the
 * load. When the element does not keep links in the view, unblocked links go to an outside VIEW
 * intent.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebElementClient extends WebViewClient {
    final WebElement element;
    final ElementEventFilters handler;
    final ElementEventListener trigger;

    WebElementClient(WebElement theOwner, ElementEventFilters handler, ElementEventListener trigger) {
        super();
        this.element = theOwner;
        this.handler = handler;
        this.trigger = trigger;
    }

    public final void onPageFinished(WebView view, String url) {
        if (this.handler.hasFilter(ElementEvent.PageLoaded))
            this.element.fireEventNoBinds(this.trigger, ElementEvent.PageLoaded, new StringPair[]{new StringPair("%url", url)});
    }

    /**
     * Returning true stops the WebView from loading the URL itself. With glob "*.pdf" and the stop
     * flag set, a .pdf link fires the event and is blocked, while other URLs are filtered out.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean blocked = false;
        if (this.handler.hasFilter(ElementEvent.LinkClick)) {
            LinkClickFilter linkClickFilter = (LinkClickFilter)this.handler.getFilter(ElementEvent.LinkClick);
            if (!linkClickFilter.hasUrlMatch() || ConditionEvaluator.globMatch(linkClickFilter.getUrlMatch(), url)) {
                blocked = linkClickFilter.isStopEvent();
                Logger.debug("SEW", "link match " + linkClickFilter.getUrlMatch() + " block: " + blocked);
                this.element.fireEventNoBinds(this.trigger, ElementEvent.LinkClick, new StringPair[]{new StringPair("%url", url)});
            } else {
                Logger.debug("SEW", "filtered out by " + linkClickFilter.getUrlMatch());
            }
        }
        boolean handled = blocked;
        // The flag is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the view's context might not
        // be an activity.
        if (!this.element.hasFrame() && !blocked) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addFlags(268435456);
            TaskerUtils.startActivitySafely(view.getContext(), intent);
            handled = true;
        }
        return handled;
    }
}
