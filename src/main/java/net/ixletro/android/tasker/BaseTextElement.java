/*
 * Base for scene elements that show a string in a TextView. The text is in string slot 1 and the
 * colour string in slot 4. Size is param 2, horizontal scale is param 3 and alignment is param 5.
 * refreshView expands global variables in the text and sets it on the view only when it differs.
 * It then calls applyStyle, which pushes alignment, colour, the bold flag, scale and size onto the
 * view. getDisplay must return a TextView, because refreshView and applyStyle cast it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

public abstract class BaseTextElement extends TaskElement {
    public static final String[] paramNames;
    private static final int[] labelIds;
    // not stored: only built-in scenes set it
    private boolean bold = false;

    static {
        paramNames = new String[]{"repl", "start", "end"};
        labelIds = new int[]{0x51, 0x6f, 0xa5};
    }

    /**
     * New elements start with text size 16 and opaque white text; the restoring constructor below
     * keeps the saved values instead.
     */
    public BaseTextElement(ElementType elementType) {
        super(elementType);
        this.setValue(2, 16);
        this.setStringAt(4, "#FFFFFFFF");
    }

    public BaseTextElement(ElementType elementType, ActionDataReader elementState, String latestVersion, int latestVersionCode) {
        super(elementType, elementState, latestVersion, latestVersionCode);
    }

    public static String[] getLabelNames(Resources resources) {
        return ResourceUtils.getStrings(resources, BaseTextElement.labelIds);
    }

    public final void setTextSize(int val) {
        this.setValue(2, val);
    }

    /**
     * The expand flag is not read, so the result is always slot 1 with global variables replaced.
     */
    public final CharSequence getDisplayText(Context context, boolean expand) {
        return VariableUtil.replaceGlobalVariables(context, this.getNameAt(1));
    }

    public String getTypeLabel(Context context) {
        String s = this.getDisplayText(context, true).toString();
        return s;
    }

    protected final void applyStyle(TextView textView) {
        textView.setGravity(MyButton.alignmentToGravity(this.getGravity()));
        textView.setTextColor(this.getTextColor(textView.getContext()));
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // Both branches come to scale / 100. For example, 80 gives 0.8, and 150 becomes 50 and
        // then 0.5 + 1.0 = 1.5.
        int scale = this.getParamValue(3);
        float scaleX;
        if (scale < 100) {
            scaleX = scale / 100.0F;
        } else {
            scale -= 100;
            scaleX = scale / 100.0F + 1.0F;
        }
        textView.setTextScaleX(scaleX);
        int size = this.getParamValue(2);
        int scaledSize = this.scaleDp(size);
        // An even requested size keeps an even scaled size. Size 16 scaled to 21 becomes 22, while
        // size 15 scaled to 21 stays 21.
        textView.setTextSize(size % 2 == 0 && scaledSize % 2 != 0 ? scaledSize + 1 : scaledSize);
    }

    /**
     * Append puts the new text after the current text and Prepend puts it before. ReplaceExisting
     * uses the new text alone. A null mode throws in the switch.
     */
    public final void updateText(String text, TextAppendMode m) {
        String newText = null;
        switch(m) {
            case Append: {
                newText = this.getNameAt(1).concat(text);
                break;
            }
            case Prepend: {
                newText = text.concat(this.getNameAt(1));
                break;
            }
            case ReplaceExisting: {
                newText = text;
            }
        }

        this.setStringAt(1, newText);
    }

    /**
     * The ordinal is stored, and getGravity turns it back through Alignment.values(), so the order
     * of the Alignment constants is part of the saved data.
     */
    public final void setGravity(Alignment onlyGravity) {
        this.setValue(5, onlyGravity.ordinal());
    }

    public void saveTo(ActionDataReader target, int additionalBlankTargets ) {
        super.saveTo(target, additionalBlankTargets);
    }

    public boolean matchesFilter(String text, String filter) {
        boolean result;
        // The element matches if the base class matches or if the colour string in slot 4 contains
        // the variable.
        if (!super.matchesFilter(text, filter) && !VariableUtil.containsVariable(this.getNameAt(4), text, true)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public String[] getParamOptions(Resources resources, int pageID) {
        String[] options = null;
        // Only param 5, the alignment, offers a list of labels; every other param gets null.
        if (pageID == 5) {
            options = MyButton.getAlignmentLabels(resources);
        }
        return options;
    }

    public final void clearText() {
        this.setStateFlags(1);
    }

    public final Alignment getGravity() {
        // A stored value at or beyond the number of Alignment constants throws
        // ArrayIndexOutOfBoundsException.
        Alignment result = Alignment.values()[this.getParamValue(5)];
        return result;
    }

    public final String getText2() {
        String result = this.getNameAt(1);
        return result;
    }

    protected final void refreshView(Context context) {
        // Nothing is refreshed while the element is being edited. The text is set only when it
        // changed, but the style is applied again each time.
        if (!this.isEditing()) {
            TextView textView = (TextView)this.getDisplay();
            String text = this.getDisplayText(context, true).toString();
            if (!text.equals(textView.getText().toString())) {
                textView.setText(text);
            }
            this.applyStyle(((TextView)textView));
        }

    }

    public final void setText(String vars) {
        this.setStringAt(1, vars);
    }

    public final int getTextColor(Context context) {
        // The colour string may contain variables, so it is expanded before it is parsed.
        return Colors.parseColor(TaskElement.expandParam(context, this.getNameAt(4), PrefsHelper.getVarSettings()));
    }

    public final void setBold(boolean bold) {
        this.bold = bold;
    }

    public final void setColor(String color) {
        this.setStringAt(4, color);
    }
}
