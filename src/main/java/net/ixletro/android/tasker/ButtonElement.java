/*
 * A scene button element that keeps its settings in indexed argument slots, with slot 6 holding
 * the icon, and builds a MyButton as its view. dispatchEvent pushes those settings onto the view.
 * Click and long-click handlers are wired through setClickHandler. Copies and saved forms go
 * through an ActionDataReader tagged ButtonElement, version 1.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Set;

public final class ButtonElement extends BaseTextElement implements TabFactory
{
    private static final int[] supportedIds =
    {
        68,
        79
    };
    private static final ElementEvent[] events = {
        ElementEvent.Click,
        ElementEvent.LongClick
    };
    protected static final ElementSpec defaultSpec = new ElementSpec(4, 1, 1180, "sename:1", 0, 1, 936, "w:1:?", 0, 0, 195, "6:160:16", 0, 0, 1683, "0:200:0100", 0, 1, 
            966, "col:1:?", 0, 0, 1083, "", 0, 4, 351, "", 0);

    public ButtonElement()
    {
        super(ElementType.BUTTON);
        // A new button starts with slot 4 set to an opaque black ARGB string; buttons read from
        // saved data keep their stored value instead.
        setStringAt(4, "#FF000000");
    }

    public ButtonElement(ActionDataReader adr)
    {
        // Reads a saved button using the same spec name and version that getSpecName,
        // getSpecVersion and createTab use.
        super(ElementType.BUTTON, adr, "ButtonElement", 1);
    }

    @Override
    protected boolean isSelectable()
    {
        // Besides answering true, this tints the button orange when its handler is registered;
        // ElementClickListener posts onDisplayChanged 100 ms later, which restores the default
        // background.
        if(DisplayConfig.hasHandler(getHandler()))
            ((MyButton)getDisplay()).setBackgroundColor(0xffffa500);
        return true;
    }

    public static String getSpecName()
    {
        return "ButtonElement";
    }

    @Override
    protected void onDisplayChanged()
    {
        ((MyButton)getDisplay()).setBackgroundResource(android.R.drawable.btn_default);
    }

    public static int getSpecVersion()
    {
        return 1;
    }

    @Override
    public View createView(Context context, int container)
    {
        return new MyButton(context);
    }

    @Override
    public TaskElement copy(boolean forAction)
    {
        // Copies by saving into a fresh reader with createTab(0) and reading that back into a new
        // button.
        return new ButtonElement(createTab(0));
    }

    @Override
    public View getView()
    {
        return (MyButton)getDisplay();
    }

    @Override
    public void dispatchEvent(Context context, String varName, String varVal, int padding)
    {
        MyButton button = (MyButton)getDisplay();
        boolean topView = hasIcon();
        if(topView)
        {
            StringItem si = getStringArg(1);
            boolean hasName = si.hasValue() && si.getValue().length() > 0;
            // The icon position is adjusted for a label only when the label is non-empty and the
            // element is not being edited.
            if(hasName && !isEditing())
                button.setBitmapPos(MyButton.adjustGravityForText(getGravity()));
            else
                button.setBitmapPos(getGravity());
            try
            {
                // The bitmap is sized to the element and loaded under a key built from the first
                // name; a null result or an exception leaves the button's current icon in place.
                Bitmap icon = getImageArg(6).getBitmap(context, getWidth(), getHeight(), false, (new StringBuilder()).append("buttonElement/").append(getFirstName()).toString());
                if(icon != null)
                {
                    button.setIcon(icon);
                    // A loaded icon is also stored in ImageCache with the variable pair, under the
                    // first name plus -udc.
                    ImageCache.store(varName, varVal, (new StringBuilder()).append(getFirstName()).append("-udc").toString(), icon);
                }
            }
            catch(Exception ex)
            {
                Logger.error("SEB", "updateDisplayContentsChildButton", ex);
            }
        } else
        {
            button.setIcon(null);
        }
        // Bit 2 of padding locks the element; otherwise the default button background is put back.
        if((padding & 2) != 0)
            setLocked(true);
        else
            button.setBackgroundResource(android.R.drawable.btn_default);
        super.refreshView(context);
    }

    public void collectIcons(Set icons)
    {
        if(hasIcon())
            getImageArg(6).collectReferences(icons);
    }

    @Override
    public void bindHandler(ElementEventListener listener, ElementEventFilters filters)
    {
        super.setClickHandler((MyButton)getDisplay(), filters, listener);
    }

    @Override
    public boolean matchesFilter(String varName, String val)
    {
        // Matches when the slot 1 name mentions the variable, and otherwise falls back to the
        // inherited check.
        return VariableUtil.containsVariable(getNameAt(1), varName, true) || super.matchesFilter(varName, val);
    }

    /**
     * Shows the icon alone.
     */
    public void hideLabel()
    {
        setText("");
    }

    public ImageArgIcon getIcon()
    {
        return getImageArg(6);
    }

    public boolean hasIcon()
    {
        // Counts as having an icon only when slot 6 holds something other than the default icon.
        return !getImageArg(6).isDefaultIcon();
    }

    @Override
    public ElementEvent[] getEvents()
    {
        return events;
    }

    @Override
    public int[] getFieldIdsAll()
    {
        return supportedIds;
    }

    @Override
    protected ElementSpec getParamSet()
    {
        return defaultSpec;
    }

    @Override
    public ActionDataReader createTab(int element)
    {
        ActionDataReader adr = new ActionDataReader("ButtonElement", 1);
        super.saveTo(adr, element);
        return adr;
    }

}
