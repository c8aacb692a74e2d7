/*
 * Scene element that shows text in a TextView. It adds a layout mode in param 6 (None, Squash,
 * Scroll) and a format in param 7 (plain, plain with auto-links, HTML). dispatchEvent renders the
 * text: HTML is parsed with Html.fromHtml, while plain text is set only when it changed and may be
 * auto-linked. The style is then applied, and in Squash mode the size steps down until the lines
 * fit the element height. Copying and saving go through createTab, which writes state under the
 * type name "TextElement" at version 2.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

public final class TextElement extends BaseTextElement implements TabFactory {
    protected static final ElementSpec defaults;

    private static final int[] scrollLabelIds;
    private static final int[] squashLabelIds;
    private static final int[] textIds;
    private static final ElementEvent[] events6;

    static {
        defaults = new ElementSpec(0x4, 0x1, 0x49c, "sename:1", 0x0, 0x1, 0x6c1, "w:2:?", 0x0, 0x0, 0x129, "6:160:16", 0x0, 0x0, 0x55b, "0:200:0100", 0x0, 0x1, 0x53e, "col:1:?", 0x0, 0x0, 0x43b, "", 0x0, 0x0, 0x479, "", 0x0, 0x0, 0x525, "", 0x0);
        scrollLabelIds = new int[]{0x627, 0x632, 0x140};
        squashLabelIds = new int[]{0x672, 0x61c, 0x2e5};
        textIds = new int[]{0x44, 0x4f, 0x152};
        events6 = new ElementEvent[]{ElementEvent.Click, ElementEvent.LongClick, ElementEvent.Stroke};
    }

    public TextElement() {
        super(ElementType.TEXT);
    }

    public TextElement(ActionDataReader state) {
        super(ElementType.TEXT, state, "TextElement", 2);
    }

    public static String getTypeName() {
        return "TextElement";
    }

    public static int getTypeVersion() {
        return 2;
    }

    private TextLayoutMode getTopView() {
        return TextLayoutMode.values()[this.getParamValue(6)];
    }

    /**
     * Scroll mode is checked here; bindHandler uses the result to leave out the stroke handler.
     */
    private boolean isScrolling() {
        boolean scrolling = this.getTopView() == TextLayoutMode.Scroll ? true : false;
        return scrolling;
    }

    protected final boolean needsScrollView() {
        return this.isScrolling();
    }

    /**
     * Reporting the element as selectable also tints the text; onDisplayChanged puts back the
     * configured colour.
     */
    protected final boolean isSelectable() {
        ((TextView)this.getDisplay()).setTextColor(-23296);
        return true;
    }

    protected final void onDisplayChanged() {
        ((TextView)this.getDisplay()).setTextColor(this.getTextColor(((TextView)this.getDisplay()).getContext()));
    }

    public final View createView(Context context, int index) {
        return new TextView(context);
    }

    /**
     * Copies are made by saving state and reading it back, and the deep flag is not read.
     */
    public final TaskElement copy(boolean deep) {
        return new TextElement(this.createTab(0));
    }

    public final void dispatchEvent(Context context, String eventName, String eventText, int flags) {
        if(!this.isEditing()) {
            TextView textView = (TextView)this.getDisplay();
            String text = this.getDisplayText(context, true).toString();
            TextFormat tf = TextFormat.values()[this.getParamValue(7)];
            // The auto-link mask is reset on every pass, so HTML and unlinked plain text do not
            // keep links from an earlier pass.
            textView.setAutoLinkMask(0);
            if(tf != TextFormat.PlainText && tf != TextFormat.PlainTextLinked) {
                Spanned spanned = Html.fromHtml(text);
                // In Squash mode the measured string becomes the plain text of the parsed HTML, so
                // tags do not count toward the size.
                if(this.getTopView() == TextLayoutMode.Squash) {
                    text = spanned.toString();
                }

                textView.setText(((CharSequence)spanned));
            }
            else if(!text.equals(textView.getText().toString())) {
                textView.setText(text);
                if(tf == TextFormat.PlainTextLinked) {
                    if((flags & 2) == 0) {
                        textView.setAutoLinkMask(15);
                    }
                }
            }

            this.applyStyle(((TextView)textView));
            // Only Squash mode goes on to the fitting loop; the other modes end once the style is
            // applied.
            if(this.getTopView() != TextLayoutMode.Squash) {
                return;
            }

            // shrink the text size until all lines fit into the element's height
            int minimumTextHeight = 4;
            int lineCount;
            // The count is newlines plus one, so "a\nb" counts 2 lines.
            lineCount = 1;
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == '\n') {
                    ++lineCount;
                }
            }
            // The loop starts from the scaled configured size and steps down by 1 while the size
            // is above 4. It stops as soon as the text fits.
            int textSize = this.scaleDp(this.getParamValue(2));
            while(textSize > minimumTextHeight) {
                Rect bounds = new Rect();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                // One extra line height is kept as slack. With 3 lines and bounds 20 tall, 80 must
                // fit within the element height.
                if(bounds.height() * (lineCount + 1) <= this.getHeight()) {
                    return;
                }

                --textSize;
                ((TextView)textView).setTextSize(((float)textSize));
            }
        }
    }

    public final void saveTo(ActionDataReader target, int blankFields) {
        super.saveTo(target, blankFields);
    }

    public final void bindHandler(ElementEventListener actionHost, ElementEventFilters eventSet) {
        // A click handler is always set. The stroke handler is added only outside Scroll mode and
        // is told whether clicks were handled.
        boolean clickHandled = super.setClickHandler(((TextView)this.getDisplay()), eventSet, actionHost);
        if(!this.isScrolling()) {
            super.setStrokeHandler(((TextView)this.getDisplay()), eventSet, actionHost, clickHandled);
        }
    }

    public final void setMode(TextLayoutMode m) {
        this.setValue(6, m.ordinal());
    }

    public final boolean matchesFilter(String type, String filter) {
        // A variable in the text at slot 1 is enough to match; otherwise the base class checks the
        // colour.
        boolean matches = VariableUtil.containsVariable(this.getNameAt(1), type, true) ? true : super.matchesFilter(type, filter);
        return matches;
    }

    public final String[] getParamOptions(Resources resources, int paramNum) {
        // Param 6 gets scrollLabelIds and param 7 gets squashLabelIds. Other params, such as
        // alignment at 5, go to the base class.
        String[] options = paramNum == 6 ? ResourceUtils.getStrings(resources, TextElement.scrollLabelIds) : (paramNum == 7 ? ResourceUtils.getStrings(resources, TextElement.squashLabelIds) : super.getParamOptions(resources, paramNum));
        return options;
    }

    public final TextView hasFrame() {
        return (TextView)this.getDisplay();
    }

    public final ElementEvent[] getEvents() {
        return TextElement.events6;
    }

    public final int[] getFieldIdsAll() {
        return TextElement.textIds;
    }

    protected final ElementSpec getParamSet() {
        return TextElement.defaults;
    }

    public final View getView() {
        return (TextView)this.getDisplay();
    }

    public final ActionDataReader createTab(int blankFields) {
        // The type name and version must match those passed by the restoring constructor, or
        // copies will not load.
        ActionDataReader state = new ActionDataReader("TextElement", 2);
        super.saveTo(state, blankFields);
        return state;
    }

}
