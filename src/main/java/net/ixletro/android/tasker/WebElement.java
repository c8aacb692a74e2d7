/*
 * Scene element hosting a WebView whose source is string slot 2, read by the mode in param 1: a
 * URI to load, a file whose text is read, or literal content. dispatchEvent loads only when the
 * source string changed since lastLoadedValue or, in File mode, the file's modification time
 * changed. Before loading it may install a JavaScript interface named "tk", depending on param 3.
 * bindHandler installs WebElementClient for link and page-load events, and runCommand posts
 * WebCommandRunner tasks to the view. Param 4 decides whether links stay in the view.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

public final class WebElement extends TaskElement implements TabFactory {
    private static final int[] modeLabelIds;
    protected static final ElementSpec defaults;
    private static final int[] propertyIds;
    private static final ElementEvent[] events7;

    static {
        propertyIds = new int[]{0x3bc, 56};
        defaults = new ElementSpec(0x4, 0x1, 0x49c, "sename:1", 0x0, 0x0, 0x470, "", 0x0, 0x1, 0x63e, "t:1:?", 0x0, 0x3, 0x6bc, "", 0x0, 0x3, 0x11b, "", 0x0);
        modeLabelIds = new int[]{0x1f3, 0x56f, 0x550, 0xc5, 0x532, 0x54a, 0x57a, 0x2cc, 0x569, 0x1ae, 0x42f, 0x635, 106, 0x1a5, 0x578, 0x466};
        events7 = new ElementEvent[]{ElementEvent.LinkClick, ElementEvent.PageLoaded};
    }

    private int[] sourceLabelIds = {0x1bc, 0x2d3, 0x4f3};
    private String lastLoadedValue = null;
    /**
     * File.lastModified never returns -2, so the first File-mode dispatch always loads.
     */
    private long lastModifiedTime = -2;

    public WebElement() {
        super(ElementType.WEB);
    }

    public WebElement(ActionDataReader state) {
        super(ElementType.WEB, state, "WebElement", 2);
    }

    public static Uri normalizeUri(Uri uri) {
        if(uri != null && uri.getScheme() == null) {
            uri = Uri.parse("http://" + uri.toString());
        }

        return uri;
    }

    /**
     * Returns true only when slot 2 has a value with at least one character; it serves as the "has
     * a source" check.
     */
    private boolean getTopView() {
        boolean hasSource = false;
        StringItem uriStringItem = this.getStringArg(2);
        if(uriStringItem.hasValue()) {
            if(uriStringItem.getValue().length() <= 0) {
                return hasSource;
            }

            hasSource = true;
        }

        return hasSource;
    }

    /**
     * Null when there is no source or when toExternalPath returns null for the path.
     */
    private File getFile() {
        File file = null;
        if(this.getTopView()) {
            String path = TaskerUtils.toExternalPath(this.getNameAt(2));
            if(path != null) {
                file = new File(path);
            }
        }

        return file;
    }

    private Uri getUri() {
        Uri uri = null;
        if(this.getTopView()) {
            uri = Uri.parse(this.getNameAt(2));
        }

        return uri;
    }

    private WebSourceMode getSourceMode() {
        return WebSourceMode.values()[this.getParamValue(1)];
    }

    public static String hasBackground() {
        return "WebElement";
    }

    public static int initArrays() {
        return 2;
    }

    public static String[] getLabelNames(Resources resources) {
        return ResourceUtils.getStrings(resources, WebElement.modeLabelIds);
    }

    public final View createView(Context context, int paramNum) {
        return new WebView(context);
    }

    /**
     * The label follows the source mode and is null when there is no source.
     */
    public final String getTypeLabel(Context context) {
        String result = null;
        WebSourceMode sm = this.getSourceMode();
        switch(sm) {
            case Direct: {
                if(this.getTopView()) {
                    result = this.getNameAt(2);
                }
                break;
            }
            case File: {
                if(this.getTopView()) {
                    result = this.getFile().toString();
                }
                break;
            }
            case Uri: {
                if(this.getTopView()) {
                    result = this.getUri().toString();
                }
                break;
            }
            default: {
                result = "getValue(): unhandled mode: " + sm;
                Logger.warn("SEW", result);
                break;
            }
        }

        return result;
    }

    public final TaskElement copy(boolean deep) {
        return new WebElement(this.createTab(0));
    }

    public final void dispatchEvent(Context ctx, String eventName, String eventText, int flags) {
        String wrapped=null;
        // Bit 2 of flags skips the JavaScript setup and is passed to setLocked; bit 16 also skips
        // the setup.
        boolean forceReload = (flags & 2)!=0;
        boolean jsAvailable = (flags & 16)!=0;
        WebView display = (WebView) this.getDisplay();
        if (getTopView()) {
            // A reload happens when the source text differs from the last one loaded, or when a
            // File-mode file's modification time changed.
            if (!(getNameAt(2).equals(lastLoadedValue)) || (getSourceMode()==WebSourceMode.File && lastModifiedTime!= getFile().lastModified())) {
                if (!jsAvailable && !forceReload && isParamEnabled(3)) {
                    JavaScriptInterface.initWebSettings(display);
                    // The interface id is the weighted character sum of the id prefix, "/" and the
                    // first name, plus 100000.
                    display.addJavascriptInterface(new JavaScriptInterface(ctx, TaskerUtils.weightedCharSum(PrefsHelper.getIdPrefix()+"/"+getFirstName())+100000, PrefsHelper.getJsSettings(),display,ScriptHost.getInstance(),PrefsHelper.getVarSettings(), null), "tk");
                }
                WebSourceMode s= getSourceMode();
                String content=null;
                switch(s) {
                    case Uri:
                        display.loadUrl(normalizeUri(getUri()).toString());
                        display.setBackgroundColor(0x33ffffff);
                        break;
                    case File:
                        File file = getFile();
                        // The modification time is recorded so the next dispatch can tell whether
                        // the file changed.
                        content = TaskerUtils.readFileText(file);
                        lastModifiedTime = file.lastModified();
                        break;
                    case  Direct:
                        content = getNameAt(2);
                        display.setBackgroundColor(Color.WHITE);
                        break;
                    default:
                        Logger.error("SEW", "udcc: unhandled mode: " + getSourceMode());
                }
                // Only File and Direct modes set content. The built-in function wrapper is put in
                // front of it before it loads, while Uri mode has already loaded through loadUrl.
                if(content!=null) {
                    wrapped = JavaScriptInterface.getWrappedBuiltinFunctions(content) + content;
                    Logger.debug("SEW", "wrapped: " + wrapped);
                    JavaScriptInterface.loadDirect(display, wrapped);
                }
                // With the source recorded, later dispatches with the same text do nothing, except
                // when a File-mode file changes.
                lastLoadedValue = getNameAt(2);
            }
        }
        else {
            // Without a source the view is cleared.
            display.clearView();
        }
        setLocked(forceReload);
    }


    public final void bindHandler(ElementEventListener actionHost, ElementEventFilters handlers) {
        ((WebView)this.getDisplay()).setWebViewClient(new WebElementClient(this, handlers,actionHost));
    }

    public final void setSourceMode(WebSourceMode m) {
        this.setValue(1, m.ordinal());
    }

    public final boolean runCommand(WebCommand c, String commandLabelIds) {
        // The runner runs later on the view's thread, so true means only that the command was
        // queued.
        WebView display = (WebView)this.getDisplay();
        boolean posted;
        if(display == null) {
            Logger.error("SEW", "sew: no display");
            posted = false;
        } else {
            display.post(new WebCommandRunner(this, c, display, commandLabelIds));
            posted = true;
        }

        return posted;
    }

    public final String[] getParamOptions(Resources resources, int paramNum) {
        String[] modes=null;
        // Only param 1, the source mode, offers labels; every other param gets null.
        if (paramNum == 1) {
            modes = ResourceUtils.getStrings(resources, sourceLabelIds);
        }
        return modes;
    }

    /**
     * True keeps followed links inside the view; otherwise they open in the browser.
     */
    public final void setInteractive(boolean on) {
        this.setParamFlag(4, on);
    }

    public final boolean hasFrame() {
        // WebElementClient reads this: when false, links it does not block open outside the view.
        return this.isParamEnabled(4);
    }

    public final void setSource(String source) {
        this.setStringAt(2, source);
    }

    public final ElementEvent[] getEvents() {
        return WebElement.events7;
    }

    public final int[] getFieldIdsAll() {
        return WebElement.propertyIds;
    }

    protected final ElementSpec getParamSet() {
        return WebElement.defaults;
    }

    public final View getView() {
        return (WebView)this.getDisplay();
    }

    public final void setPending(boolean pending) {
        // Param 3 is the flag dispatchEvent checks before it installs the "tk" interface.
        this.setParamFlag(3, pending);
    }

    public final ActionDataReader createTab(int blankFields) {
        // Same type name and version as the restoring constructor, so copies and saves load back
        // as WebElement.
        ActionDataReader state = new ActionDataReader("WebElement", 2);
        super.saveTo(state, blankFields);
        return state;
    }


}
