/*
 * Builds the built-in scene layouts for menus, popups, a digit keypad lock, a variable query and
 * an enter-key prompt, an HTML popup and a task-button popup, each as a DisplayConfig, and
 * validates that edited layouts still hold the named elements each kind needs. The create methods
 * assemble shared pieces (createBackground, createTitle, createFooter, createButton). Title and
 * footer colours come from SharedPreferences when a Context is given and from fixed defaults
 * otherwise. Element names set by the builders are the same fields the validate methods check, so
 * the two sides agree only while those fields match. arrangeMenu and layoutMenuAndFooter resize an
 * existing menu layout per orientation: alignMenuEdge first copies the opposite orientation's
 * size, then the caller overwrites it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * All members are static; callers use the class only through its static builders, validators and
 * name helpers.
 */
public final class DialogFactory
{
    /**
     * Sizes in density-independent units; each use passes them through TaskerUtils.scaleToDensity
     * before they become pixel coordinates.
     */
    private static int ButtonSizeDIP = 48, UISpacingDIP = 5;
    /**
     * Layout name of the enter-key dialog; getEnterKeyLabel returns it and createEnterKeyDialog
     * renames the variable query layout to it.
     */
    private static String KeyDialog = "Enter Key";
	/**
	 * KeyDigitButtonFormat is filled with a digit string by String.format, giving Digit0 through
	 * Digit9; createLockDialog and validateDigitButtons both build the names this way, which keeps
	 * creation and validation in step.
	 */
	private static String KeyDigitButtonFormat = "Digit%s",
            KeyText1 = "Text1",
            KeyTextEdit1 = "TextEdit1",
            KeyWeb1 = "Web1",
            KeyMenu = "Menu";
    /**
     * Layout names that getTypeDisplayName maps to action names and isKnownLayoutName accepts;
     * each builder sets one of them with setName.
     */
    private static String KeyLock = "Lock",
            KeyPopup = "Popup",
            KeyHTMLPopup = "HTML Popup",
            KeyTaskButtons = "Popup Task Buttons",
            KeyVariableQuery = "Variable Query",
            KeyBuiltinItemLayout = "Builtin Item Layout";

    /**
     * Count of task buttons; createPopupTaskButtons makes Button1 up to this count and
     * validateTextOrButtons requires the same names, so changing it changes both sides.
     */
    private static int NumDialogTaskButtons = 3;

	/**
	 * Preference keys read as ints; the code that reads each one supplies a default, used when no
	 * preferences are available.
	 */
	private static String PreferencesKey_HeaderFooterStartColour = "headerFooterStartColour";
	private static String PreferencesKey_HeaderFooterEndColour = "headerFooterEndColour";
	private static String PreferencesKey_HeaderTextColour= "headerTextColour";

    /**
     * Element names for the shared background, title and footer pieces; layoutMenuAndFooter finds
     * the title and footer by these names.
     */
    private static String ControlName_Background = "Background";
    private static String ControlName_Title = "Title";
    private static String ControlName_Footer = "Footer";

    /**
     * Names of the two buttons in the variable query dialog, checked by validateVariableQuery.
     */
    private static String ControlName_Accept = "Accept";
	private static String ControlName_Cancel = "Cancel";
	/**
	 * Names used by the keypad lock dialog and checked by validateDigitButtons.
	 */
	private static String ControlName_AcceptButton = "AcceptButton";
	private static String ControlName_CancelButton = "CancelButton";
	private static String ControlName_CodeText = "CodeText";

    /**
     * Each call builds the string IconGridMenu (and IconAndTextMenu below) anew, so callers must
     * compare with equals, never by reference.
     */
    public static String getIconGridMenuName() { return new StringBuilder("IconGrid").append(KeyMenu).toString(); }
    public static String getIconAndTextMenuName() { return new StringBuilder("IconAndText").append(KeyMenu).toString(); }

    /**
     * Returns a readable name for a layout. The two menu names get a localized string joined by a
     * space to a shared action name, and the other built-in names map to one action name each. Any
     * other name, including the builtin item layout name, is returned unchanged. A null layoutName
     * throws NullPointerException at the first equals.
     */
    public static String getTypeDisplayName(Context context, String layoutName)

    {
        String compName;

        if (layoutName.equals(getIconGridMenuName())) {
            compName = ResourceUtils.getString(context, 1628, new Object[0]);
            compName = compName + " " + ActionSpecs.getActionName(551);
        }
        else if (layoutName.equals(getIconAndTextMenuName())) {
            compName = ResourceUtils.getString(context, 1462, new Object[0]);
            compName = compName + " " + ActionSpecs.getActionName(551);
        } else if (layoutName.equals(KeyLock)) {
            compName = ActionSpecs.getActionName(15);
        } else if (layoutName.equals(KeyPopup)) {
            compName = ActionSpecs.getActionName(550);
        } else if (layoutName.equals(KeyHTMLPopup)) {
            compName = ActionSpecs.getActionName(941);
        } else if (layoutName.equals(KeyTaskButtons)) {
            compName = ActionSpecs.getActionName(552);
        } else if (layoutName.equals(KeyVariableQuery)) {
			compName = ActionSpecs.getActionName(595);
		} else if (layoutName.equals(KeyDialog)) {
            compName = ActionSpecs.getActionName(436);
        } else {
            compName = layoutName;
        }

        return compName;
    }

    /**
     * Converts the stored end colour int to a colour string, falling back to the fixed default
     * when prefs is null or when the key is absent, since getInt returns the default then.
     */
    private static String getHeaderFooterEndColour(SharedPreferences prefs)

    {
        int def = -2236963;
        return Colors.toColorString(prefs != null
                ? prefs.getInt(PreferencesKey_HeaderFooterEndColour, def) : def);
    }

    /**
     * Same as the end colour but for the start key; createTitle runs its gradient start to end
     * while createFooter swaps the two.
     */
    private static String getHeaderFooterStartColour(SharedPreferences prefs)

    {
        int def = -6710887;
        return Colors.toColorString(prefs != null
                ? prefs.getInt(PreferencesKey_HeaderFooterStartColour, def) : def);
    }

    /**
     * Resizes a menu layout so the list fits a grid of cells, each the size of one item:
     * gridCellPoint gives the grid's pixel size, and the layout gets that size plus a spacing
     * margin on each side. The item size is read once, before the loop, from whatever orientation
     * the item layout is in on entry. The cast requires the element named Menu to be a
     * ListElement.
     */
    public static void arrangeMenu(DisplayConfig layout, int iconGridSquareSizeDIP)

    {
        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);

        ListElement menu = (ListElement) layout.getElement(KeyMenu);

        DisplayConfig menuLayout = menu.getItemLayout();

        // width and height of menu itself (in pixels)
        Point menuWH = gridCellPoint(menuLayout.getWidth(),
                menuLayout.getHeight(), iconGridSquareSizeDIP);

        // Example: with scaleToDensity(5) giving 5 and gridCellPoint returning (215, 160), the
        // layout becomes 225 by 170.
        int width = (2 * uiSpacingPixels) + menuWH.x;
        int height = menuWH.y + (2 * uiSpacingPixels);

        // position/size of menu within layout
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            alignMenuEdge(layout, SceneOrientation.values()[orientationIndex], menu);
            layout.setHeight(height);
            layout.setWidth(width);
            menu.setWidth(menuWH.x);
            menu.setHeight(menuWH.y);
        }
    }

    /**
     * Resizes a Standard-style menu layout per orientation so the list holds a column of rows. The
     * list takes the item layout's width and the combined height of iconGridSquareSizeDIP items
     * and the spacing between them. The whole layout adds the margins, plus the title and footer
     * heights when those elements exist. The footer is then moved so that its bottom meets the new
     * layout bottom.
     */
    public static void layoutMenuAndFooter(DisplayConfig layout, int iconGridSquareSizeDIP)
    {
        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);

        ListElement menu = (ListElement) layout.getElement(KeyMenu);
		TaskElement footerControl = layout.getElement(ControlName_Footer);
		TaskElement titleControl = layout.getElement(ControlName_Title);

        // position/size of menu within layout
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            alignMenuEdge(layout, SceneOrientation.values()[orientationIndex], menu);
            // Read inside the loop, after alignMenuEdge, so the item size is the one for the
            // orientation just selected.
            DisplayConfig menuLayout = menu.getItemLayout();

            // width and height of a single menu item (in pixels)
            int heightItem = menuLayout.getHeight();
            int widthMenu = menuLayout.getWidth();

            // that many rows of items with the menu's spacing between them
            int heightMenu = (iconGridSquareSizeDIP - 1) * menu.getItemSpacing()
                    + iconGridSquareSizeDIP * heightItem;

            // Example: 3 rows of 50-pixel items with spacing 2 give heightMenu 154; adding two
            // 5-pixel margins gives 164, and a 35-pixel title and 8-pixel footer bring it to 207.
            int heightThis = (2 * uiSpacingPixels) + heightMenu;

            // add space for title and footer and adjust footer vertical pos accordingly
            if (titleControl != null) {
                heightThis += titleControl.getHeight();
            }

            if (footerControl != null) {
                // The footer height is added before the footer is moved, so its new Y (207 − 8 =
                // 199 in the example) puts it flush with the bottom.
                heightThis += footerControl.getHeight();

                // reposition footer to below new menu height
                footerControl.setY(heightThis - footerControl.getHeight());

            }

            // Only the layout's height changes; its width stays as alignMenuEdge left it.
            layout.setHeight(heightThis);
            menu.setHeight(heightMenu);
            menu.setWidth(widthMenu);
        }
    }

    /**
     * Builds the template for one list item. IconGrid gives a square cell with an inset icon;
     * every other style gives a wide row with an index number, a label and an icon at the right. A
     * null menuType throws NullPointerException at the switch.
     */
    public static DisplayConfig createBuiltinItemLayout(Context context, ListStyle menuType)

    {
		DisplayConfig result = null;

		int margin = TaskerUtils.scaleToDensity(5);

        switch (menuType) {
			case IconGrid:
			{
                int iconDIP = 50;
				int imageSize = TaskerUtils.scaleToDensity(iconDIP);
				// The icon fills the cell less the margin on all sides: a 50-pixel cell with a
				// 5-pixel margin gives a 40-pixel icon at Rect(5, 5, 45, 45), as left, top, right,
				// bottom.
				int innerSize = imageSize - (2 * margin);

                result = new DisplayConfig();
                result.setName(KeyBuiltinItemLayout);
				result.setWidth(imageSize);
				result.setHeight(imageSize);
                result.setBackgroundColour(0x22FFFFFF);

                // icon image for grid
                IconElement imageControl = new IconElement();
                imageControl.setName("Icon");
                imageControl.setSource(new ImageArgIcon(R.drawable.zzh_icon_icon));
                imageControl.setBounds(new Rect(margin, margin, margin + innerSize, innerSize + margin));
                imageControl.applyGeometry();
                result.addElement(imageControl);

				break;
			}

			default:
			{
                // main icon and text
                int totalWidth = TaskerUtils.scaleToDensity(180),
                        totalHeight = TaskerUtils.scaleToDensity(50);

                // Rect edges for the row, traced with scaleToDensity returning its input: margin
                // 5, index2 25, height2 45 (the shared bottom edge), label 30, mainIcon 130 and
                // width2 125. The index therefore spans x 5–25, the label x 30–125 and the icon x
                // 130–175, all between y 5 and 45.
                int index = margin,
                        header = margin,
                        index2 = index + TaskerUtils.scaleToDensity(20),
                        height2 = totalHeight - header,
                        label = index2 + header,
                        // main icon
                        mainIcon = totalWidth - height2 - header,
                        width2 = mainIcon - header;

                result = new DisplayConfig();
                result.setName(KeyBuiltinItemLayout);
                result.setWidth(totalWidth);
                result.setHeight(totalHeight);
                result.setBackgroundColour(-1442840491);

                // index icon
                TextElement indexIcon = new TextElement();
                indexIcon.setName("Index");
                indexIcon.setBounds(new Rect(index, header, index2, height2));
                // Fixed sample index text; the label gets no text here.
                indexIcon.setText("1.");
                indexIcon.setBold(false);
                indexIcon.setGravity(Alignment.Left);
                indexIcon.setTextSize(18);
                indexIcon.applyGeometry();

                TextElement labelText = new TextElement();
                labelText.setName("Label");
                labelText.setBounds(new Rect(label, header, width2, height2));
                labelText.setGravity(Alignment.Left);
                labelText.setTextSize(18);
                labelText.applyGeometry();

                // main icon image
                IconElement mainIconControl = new IconElement();
                mainIconControl.setName("Icon");
                mainIconControl.setSource(new ImageArgIcon(R.drawable.zzh_icon_icon));
                mainIconControl.setBounds(new Rect(mainIcon, header, mainIcon + height2, height2));
                mainIconControl.applyGeometry();

                result.addElement(mainIconControl);
                result.addElement(labelText);
                result.addElement(indexIcon);

                break;
			}

        }

        return result;
    }

    /**
     * Builds a fresh menu layout: a background, a ListElement named Menu holding one sample item,
     * and, for the Standard style only, a title at the top and a footer at the bottom. Only
     * IconGrid gets the icon-grid name; every other style, Standard included, gets the
     * icon-and-text name. A null context is allowed: colours fall back to defaults and the item
     * text becomes Example.
     */
    public static DisplayConfig createMenuLayout(Context context,
                                      ListStyle menuType,
                                      int iconGridSquareSizeDIP)

    {
        SharedPreferences prefs = context == null ? null : TaskerUtils.getMainPrefs(context);

        // iconGrid and includeBackTitle are complements: Standard gets the title and footer, and
        // all other styles get grid sizing.
        boolean iconGrid = menuType != ListStyle.Standard;

        int margin = TaskerUtils.scaleToDensity(UISpacingDIP);
        int height = TaskerUtils.scaleToDensity(35);
        // The footer depth is a quarter of the header height, e.g. 35 / 4 = 8 with integer
        // division.
        int shadowDepth = height / 4;

        boolean includeBackTitle = menuType == ListStyle.Standard;

        DisplayConfig menuLayout = new DisplayConfig();

        int width;
        int dialogHeight;

        if (iconGrid) {
            // The grid cell size of 50 is passed to gridCellPoint unscaled, while the spacing
            // inside gridCellPoint is scaled.
            Point gridCell = gridCellPoint(50, 50, iconGridSquareSizeDIP);
            width = gridCell.x + (2 * margin);
            dialogHeight = gridCell.y + (2 * margin);
        } else {
            width = TaskerUtils.scaleToDensity(180) + (2 * margin);
            // Header, margin, room for two 50-DIP rows, margin and the two outer margins: at a 1:1
            // scale this is 35 + 5 + 100 + 5 + 10 = 155 pixels tall, and 180 + 10 = 190 wide.
            dialogHeight = height + margin + TaskerUtils.scaleToDensity(50) * 2 + margin + (2 * margin);
        }

        menuLayout.setName(menuType == ListStyle.IconGrid ? getIconGridMenuName() : getIconAndTextMenuName());
        menuLayout.setBackgroundColour(0);
        menuLayout.setWidth(width);
        menuLayout.setHeight(dialogHeight);

        // add list element to dialog

        ListElement listElement = new ListElement(context, menuType);

        listElement.setName(KeyMenu);
        listElement.setX(margin);
        // With a title the list starts just below it (y 40 in the example); without one it sits at
        // the margin.
        listElement.setY(includeBackTitle ? height + margin : margin);

        listElement.setWidth(width - (2 * margin));
        // The Standard style also subtracts the header and footer, e.g. 155 − 10 − (35 + 8) = 102.
        listElement.setHeight(dialogHeight - (2 * margin)
                - (includeBackTitle ? height + shadowDepth : 0));

        listElement.applyGeometry();

        listElement.setSourceType(ListSourceType.Manual);
        listElement.setSelectionMode(SelectionMode.Single);
        // The spacing arguments are (margin, margin) for grid styles and (0, 2) otherwise;
        // layoutMenuAndFooter later reads the item spacing back when sizing rows.
        listElement.setSpacing(iconGrid ? margin : 0, iconGrid ? margin : 2);

        // Without a context the single sample item is labelled Example; with one, its text comes
        // from a string resource.
        String menuName = context == null ? "Example"
                : ResourceUtils.getString(context, 1315, new Object[0]);

        listElement.addItem(menuName, null, null);

        // The background is sized to the whole dialog and added before the list, title and footer.
        menuLayout.addElement(createBackground(width, dialogHeight));

        menuLayout.addElement(listElement);

        if (includeBackTitle) {
            menuLayout.addElement(createTitle(context, prefs, width, height));
            menuLayout.addElement(createFooter(prefs, width, dialogHeight, shadowDepth));
        }

        return menuLayout;
    }

    /**
     * Makes the header bar at the top-left, sized width by height in each of the first two
     * orientations. Its centred text is a third of the height (35 → 11) and takes its colour from
     * preferences or the default. Its background is a vertical gradient from the header start
     * colour to the end colour. Title is passed to getStringOr as the fallback text.
     */
    private static TextElement createTitle(Context context, SharedPreferences prefs, int width, int height)

    {
        TextElement title = new TextElement();
        title.setName(ControlName_Title);
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
            title.setXPosition(orientation, 0);
            title.setYPosition(orientation, 0);
            title.setWidthFor(orientation, width);
            title.setHeightFor(orientation, height);
        }

        title.setGravity(Alignment.Centre);
        title.setTextSize(height / 3);
        int textColourDefault = -16777216;
        title.setColor(Colors.toColorString(prefs != null
                ? prefs.getInt(PreferencesKey_HeaderTextColour, textColourDefault)
                : textColourDefault));
        title.setText(ResourceUtils.getStringOr(context, 525, ControlName_Title));

        GradientStyle back = new GradientStyle();
        back.setDirection(GradientDirection.LinearVertical);
        back.setStartColour(getHeaderFooterStartColour(prefs));
        back.setEndColour(getHeaderFooterEndColour(prefs));
        back.setInset(1);
        back.setRadius(9);
        title.setBackgroundStyle(back);

        return title;
    }

    /**
     * Makes a full-size stretched icon at the origin whose only look is a fixed diagonal gradient
     * with a 2-pixel border and a 9-pixel corner radius. It reads no preferences, so every dialog
     * background built here has the same colours.
     */
    private static IconElement createBackground(int width, int height)

    {
        IconElement background = new IconElement();

        background.setName(ControlName_Background);
        background.setStretch(true);

        background.setWidth(width);

        background.setHeight(height);
        background.setX(0);
        background.setY(0);
        background.applyGeometry();
        {
            int insetPixels = 0;
            int rimPixels = 9;

            GradientStyle gradient = new GradientStyle();

            gradient.setStartColour(Colors.toColorString(-180864894));
            gradient.setEndColour(Colors.toColorString(-178956903));
            gradient.setDirection(GradientDirection.LinearTopLeft);

            gradient.setBorderColour("#2BF4F4F4");
            gradient.setBorderWidth(2);
            gradient.setInset(insetPixels);
            gradient.setRadius(rimPixels);

            background.setBackgroundStyle(gradient);
        }

        return background;
    }

    /**
     * Square button of the given size at (x, yOffsetPixels), showing the image resource as its
     * content and carrying the same click-task placeholder as the other interactive elements built
     * here.
     */
    private static ButtonElement createButton(String name,
                                     int imageResourceID, int x,
                                     int yOffsetPixels, int size)

    {
        ButtonElement result = new ButtonElement();
        result.setName(name);
        result.setX(x);
        result.setY(yOffsetPixels);
        result.setWidth(size);
        result.setHeight(size);
        result.setContent(6,
                new ImageArgIcon(imageResourceID));
        result.setTaskPlaceholder(ElementEvent.Click, -936);

        return result;
    }

    /**
     * Builds the plain popup from a background, a title, a centred text block between title and
     * footer, and a footer. Width 300 and height 250 are not scaled for density while the spacing
     * and header are, so the header takes a larger share at higher densities. The text block at
     * 1:1 is x 5, y 40, width 290 and height 250 − 35 − 8 − 10 = 197.
     */
    public static DisplayConfig createPopup(Context context) {
        SharedPreferences prefs = context == null ? null
                : TaskerUtils.getMainPrefs(context);

        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);
        int height = TaskerUtils.scaleToDensity(35);
        int shadowDepth = height / 4;
        int width = 300;
        int dialogHeight = 250;

        DisplayConfig popup = new DisplayConfig();
        popup.setName(KeyPopup);
        popup.setBackgroundColour(0);
        popup.setWidth(width);
        popup.setHeight(dialogHeight);

        TextElement text = new TextElement();
        text.setName(KeyText1);
        text.setX(uiSpacingPixels);
        text.setY(uiSpacingPixels + height);
        text.setWidth(width - (2 * uiSpacingPixels));
        text.setHeight(dialogHeight - height - shadowDepth - (2 * uiSpacingPixels));
        text.setGravity(Alignment.Centre);
        text.applyGeometry();
        String displayText1 = ResourceUtils.getStringOr(context, 1729, KeyText1);
        text.setText(displayText1);
        text.setTaskPlaceholder(ElementEvent.Click, -936);
        text.setMode(TextLayoutMode.Squash);

        popup.addElement(createBackground(width, dialogHeight));
        popup.addElement(createTitle(context, prefs, width, height));
        popup.addElement(text);
        popup.addElement(createFooter(prefs, width, dialogHeight, shadowDepth));

        return popup;
    }

    /**
     * Builds a keypad with ten digit buttons, accept and cancel buttons, and a code display
     * beneath them, with separate positions for portrait and landscape. cols and rows hold, per
     * orientation index, the x and y of each digit 0–9, and the accept and cancel buttons reuse
     * cells from them. Element geometry is set per orientation, and both orientations are enabled
     * at the end.
     */
    public static DisplayConfig createLockDialog(Context context)

    {
        int margin = TaskerUtils.scaleToDensity(15);
        int iconSize = TaskerUtils.scaleToDensity(ButtonSizeDIP);
        int buttonSpacing = TaskerUtils.scaleToDensity(20);
        int textHeight = iconSize / 2;

        int widthPort;

        int rows[][] = new int[2][10];
        int cols[][] = new int[2][10];

        int headerHeight = TaskerUtils.scaleToDensity(35);

        SharedPreferences prefs = TaskerUtils.getMainPrefs(context);

        // Both orientations use this one width; only their heights differ.
        widthPort = TaskerUtils.scaleToDensity(310);

        int portCentrex = (widthPort / 2);

        DisplayConfig lock = new DisplayConfig();

        {
            lock.setName(KeyLock);
            // The background colour comes from the dialogBackStartColour preference when
            // preferences are available, and from the same default otherwise.
            int colour = prefs == null ? -180864894 : prefs.getInt("dialogBackStartColour", -180864894);
            lock.setBackgroundColour(colour);
        }

        lock.addElement(createTitle(context, prefs, widthPort, headerHeight));

        // columns
        cols[0][0] = portCentrex - (iconSize / 2);
        // Portrait uses three columns centred on the width: the left one at centre − half icon −
        // spacing − icon, the right one at centre + half icon + spacing. Digits 1–9 fill them row
        // by row, and 0 sits in the centre column. At 1:1 (icon 48, spacing 20, width 310) the
        // columns are x 63, 131 and 199.
        cols[0][1] = portCentrex - (iconSize / 2) - buttonSpacing - iconSize;
        cols[0][2] = cols[0][0];
        cols[0][3] = portCentrex + (iconSize / 2) + buttonSpacing;

        cols[0][4] = cols[0][1];
        cols[0][5] = cols[0][0];
        cols[0][6] = cols[0][3];

        cols[0][7] = cols[0][1];
        cols[0][8] = cols[0][2];
        cols[0][9] = cols[0][3];

        // Landscape uses four columns: two straddling the centre (97 and 165 at 1:1), one to their
        // left (29) and one to their right (233). Digits 1–9 use the left three columns, and digit
        // 0 takes the right one.
        cols[1][0] = (widthPort / 2) + (buttonSpacing / 2) + iconSize + buttonSpacing;
        cols[1][1] = (widthPort / 2) - (buttonSpacing / 2) - iconSize - buttonSpacing - iconSize;
        cols[1][2] = (widthPort / 2) - (buttonSpacing / 2) - iconSize;
        cols[1][3] = (widthPort / 2) + (buttonSpacing / 2);

        cols[1][4] = cols[1][1];
        cols[1][5] = cols[1][2];
        cols[1][6] = cols[1][3];

        cols[1][7] = cols[1][1];
        cols[1][8] = cols[1][2];
        cols[1][9] = cols[1][3];

        // rows
        rows[0][0] = margin + headerHeight + iconSize + buttonSpacing + iconSize + buttonSpacing + iconSize + buttonSpacing;
        // Portrait rows step by icon plus spacing from just below the header: 50, 118 and 186 at
        // 1:1 (margin 15, header 35). Digit 0 is one step lower still, at 254.
        rows[0][1] = margin + headerHeight;
        rows[0][2] = rows[0][1];
        rows[0][3] = rows[0][1];
        rows[0][4] = rows[0][1] + iconSize + buttonSpacing;
        rows[0][5] = rows[0][4];
        rows[0][6] = rows[0][4];
        rows[0][7] = rows[0][4] + iconSize + buttonSpacing;
        rows[0][8] = rows[0][7];
        rows[0][9] = rows[0][7];

        // Landscape keeps three rows at those same y values; digit 0 goes in the middle row of the
        // right column.
        rows[1][0] = margin + headerHeight + iconSize + buttonSpacing;
        rows[1][1] = margin + headerHeight;
        rows[1][2] = rows[1][1];
        rows[1][3] = rows[1][1];
        rows[1][4] = rows[1][0];
        rows[1][5] = rows[1][0];
        rows[1][6] = rows[1][0];
        rows[1][7] = rows[1][0] + iconSize + buttonSpacing;
        rows[1][8] = rows[1][7];
        rows[1][9] = rows[1][7];

        // Each digit button gets its name, its number as text and its position from cols and rows
        // for both orientations; the names must match those checked by validateDigitButtons.
        for (int i = 0; i < 10; i++) {
            String keyDigit = String.format(KeyDigitButtonFormat, Integer.toString(i));

            ButtonElement digitButton = new ButtonElement();
            digitButton.setName(keyDigit);
            digitButton.setText(Integer.toString(i));
            for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
                SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
                digitButton.setXPosition(orientation, cols[orientationIndex][i]);
                digitButton.setYPosition(orientation, rows[orientationIndex][i]);
                digitButton.setWidthFor(orientation, iconSize);
                digitButton.setHeightFor(orientation, iconSize);
            }
            digitButton.setTaskPlaceholder(ElementEvent.Click, -936);
            digitButton.applyGeometry();

            lock.addElement(digitButton);
        }

        ButtonElement acceptButton = new ButtonElement();
        acceptButton.setName(ControlName_AcceptButton);
        acceptButton.setContent(6, new ImageArgIcon(R.drawable.zzs_icon_done));
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
            // Any orientation other than Port takes the landscape cell. In portrait, accept sits
            // left of 0 on the bottom row; in landscape, it sits in the right column on the third
            // row, below 0.
            acceptButton.setXPosition(orientation, orientation == SceneOrientation.Port ? cols[0][1] : cols[1][0]);
            acceptButton.setYPosition(orientation, orientation == SceneOrientation.Port ? rows[0][0] : rows[1][7]);
            acceptButton.setWidthFor(orientation, iconSize);
            acceptButton.setHeightFor(orientation, iconSize);
        }
        acceptButton.setTaskPlaceholder(ElementEvent.Click, -936);
        acceptButton.applyGeometry();

        ButtonElement cancelButton = new ButtonElement();
        cancelButton.setName(ControlName_CancelButton);
        cancelButton.setContent(6, new ImageArgIcon(R.drawable.icon_dontsave));
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
            // Cancel mirrors accept: right of 0 in portrait and at the top of the right column in
            // landscape, so that column reads cancel, 0, accept from top to bottom.
            cancelButton.setXPosition(orientation, orientation == SceneOrientation.Port ? cols[0][3] : cols[1][0]);
            cancelButton.setYPosition(orientation, orientation == SceneOrientation.Port ? rows[0][0] : rows[1][1]);
            cancelButton.setWidthFor(orientation, iconSize);
            cancelButton.setHeightFor(orientation, iconSize);
        }
        cancelButton.setTaskPlaceholder(ElementEvent.Click, -936);
        cancelButton.applyGeometry();

        // The code display starts one margin below the lowest button row: 254 + 48 + 15 = 317 in
        // portrait and 186 + 48 + 15 = 249 in landscape at 1:1.
        int portCodeY = rows[0][0] + iconSize + margin;
        int landCodeY = rows[1][7] + iconSize + margin;

        TextElement codeText = new TextElement();
        codeText.setName(ControlName_CodeText);
        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
            codeText.setXPosition(orientation, margin);
            codeText.setYPosition(orientation, orientation == SceneOrientation.Port ? portCodeY : landCodeY);
            codeText.setWidthFor(orientation, widthPort - (2 * margin));
            codeText.setHeightFor(orientation, iconSize);
        }
        codeText.setGravity(Alignment.Centre);
        // The code text size is half the button size.
        codeText.setTextSize(textHeight);
        codeText.applyGeometry();
        codeText.setColor("#FF000000");

        {
            int backInset = 0;
            int rimPixels = 5;

            GradientStyle gradient = new GradientStyle();

            gradient.setBorderColour("#FF000000");
            gradient.setBorderWidth(2);
            gradient.setInset(backInset);
            gradient.setRadius(rimPixels);
            gradient.setDirection(GradientDirection.LinearVertical);
            gradient.setStartColour("#24777777");
            gradient.setEndColour("#68777777");

            codeText.setBackgroundStyle(gradient);
        }

        {
            // Each orientation's height ends one margin below the code display, e.g. 317 + 48 + 15
            // = 380 in portrait and 249 + 63 = 312 in landscape, while both keep the same width.
            lock.setWidth(SceneOrientation.Port, widthPort);
            lock.setHeight(SceneOrientation.Port, portCodeY + iconSize + margin);
            lock.setWidth(SceneOrientation.Land, widthPort);
            lock.setHeight(SceneOrientation.Land, landCodeY + iconSize + margin);
            lock.enableOrientation(SceneOrientation.Port);
            lock.enableOrientation(SceneOrientation.Land);
        }

        // These are added after the digits, so the element order is title, digits 0–9, code text,
        // accept, cancel.
        lock.addElement(codeText);
        lock.addElement(acceptButton);
        lock.addElement(cancelButton);

        return lock;
    }

    /**
     * Makes the strip along the bottom: height pixels tall at y = dialogHeight − height, spanning
     * the full width in the first two orientations. Its gradient runs from the end colour to the
     * start colour, the reverse of createTitle, with an inset of 2 rather than 1.
     */
    private static RectElement createFooter(SharedPreferences prefs, int dialogWidth, int dialogHeight, int height)

    {
		RectElement shadow = null;

        {
            GradientStyle back = new GradientStyle();

            back.setStartColour(getHeaderFooterEndColour(prefs));
            back.setEndColour(getHeaderFooterStartColour(prefs));
            back.setDirection(GradientDirection.LinearVertical);
            back.setInset(2);
            back.setRadius(9);

            shadow = new RectElement(back);

        }

        shadow.setName(ControlName_Footer);

        for (int orientationIndex = 0; orientationIndex < 2; orientationIndex++) {
            SceneOrientation orientation = SceneOrientation.values()[orientationIndex];
            shadow.setXPosition(orientation, 0);
            shadow.setYPosition(orientation, dialogHeight - height);
            shadow.setWidthFor(orientation, dialogWidth);
            shadow.setHeightFor(orientation, height);
        }

		return shadow;
	}

	/**
	 * Returns the pixel size of a grid of gridWidth by gridHeight cells with scaled spacing
	 * between them. The count is split into count / (count / 5 + 1) columns, and the rows are the
	 * count divided by the columns, rounded up. Example: 9 gives 4 columns and 3 rows, so 50-pixel
	 * cells with 5-pixel spacing give (15 + 200, 10 + 150) = (215, 160). With a count of 0,
	 * numCellsX is 0 and the next division throws ArithmeticException.
	 */
	private static Point gridCellPoint(int gridWidth, int gridHeight, int iconGridSquareSizeDIP)

	{
        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);

        // columns and the rows needed to hold the given count
        int numCellsX = iconGridSquareSizeDIP / (iconGridSquareSizeDIP / 5 + 1);
        int numCellsY = iconGridSquareSizeDIP / numCellsX;
        if (iconGridSquareSizeDIP % numCellsX > 0)
            numCellsY++;

		int widthCells = numCellsX * gridWidth;
		int heightCells = numCellsY * gridHeight;

        return new Point(((numCellsX - 1) * uiSpacingPixels) + widthCells,
                         ((numCellsY - 1) * uiSpacingPixels) + heightCells);
	}

    /**
     * Puts both the layout and the menu's item layout into the given orientation and gives each
     * the size it has in the opposite orientation. Callers then overwrite what they need, so any
     * size they leave alone ends up equal in both orientations.
     */
    static private void alignMenuEdge(DisplayConfig layout, SceneOrientation orientation, ListElement menuControl)

    {
        SceneOrientation opposite = DisplayConfig.opposite(orientation);
        layout.setOrientation(orientation);
        layout.setSize(layout.getWidth(opposite), layout.getHeight(opposite));
        DisplayConfig menuLayout = menuControl.getItemLayout();
        menuLayout.setOrientation(orientation);
        menuLayout.setSize(menuLayout.getWidth(opposite), menuLayout.getHeight(opposite));
    }

    /**
     * Adds or removes the dismiss icon element by its fixed name, so repeated calls with the same
     * flag change nothing. When added, the icon is a 24-DIP square with alpha 50 and click and
     * long-click placeholders.
     */
    public static void showDismissIcon(boolean show, DisplayConfig layout) {

        int iconSize = TaskerUtils.scaleToDensity(24);
        boolean present = layout.hasElement("XXXXXXXX");

        if (show) {
            if (!present) {
                IconElement icon = new IconElement();
                icon.setName("XXXXXXXX");
                icon.setAlpha(50);
                icon.setSource(new ImageArgIcon(R.drawable.icon_dontsave));
                icon.setTaskPlaceholder(ElementEvent.Click, -936);
                icon.setTaskPlaceholder(ElementEvent.LongClick, -936);

                // top right corner of each orientation the layout has
                for (SceneOrientation orientation : SceneOrientation.values()) {
                    if (layout.hasOrientation(orientation)) {
                        icon.setXPosition(orientation, layout.getWidth(orientation) - iconSize);
                        icon.setYPosition(orientation, layout.getHeight(orientation) - iconSize);
                        icon.setWidthFor(orientation, iconSize);
                        icon.setHeightFor(orientation, iconSize);
                    }
                }

                layout.addElement(icon);
            }
        } else if (present) {
            layout.removeElement("XXXXXXXX");
        }
    }

    /**
     * Builds the one-line text entry dialog: background, title, a centred edit field, a footer
     * behind the button row, and Accept and Cancel buttons side by side at the bottom-left.
     * createEnterKeyDialog starts from this layout and looks up the edit field by name.
     */
    public static DisplayConfig createVariableQueryDialog(Context context) {

        SharedPreferences prefs = context == null ? null
                : TaskerUtils.getMainPrefs(context);

        int width = TaskerUtils.scaleToDensity(190);
        int height = TaskerUtils.scaleToDensity(180);

        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);
        int headerHeight = TaskerUtils.scaleToDensity(35);
        int buttonSize = TaskerUtils.scaleToDensity(ButtonSizeDIP);

        // The footer is the button height plus 4 DIP, so it starts a little above the buttons: at
        // 1:1 it is 52 tall at y 128, with the buttons at y 132.
        int acceptCancelHeight = buttonSize + 0 + TaskerUtils.scaleToDensity(4);

        int buttonY = height - buttonSize;
        int acceptButtonX = 0;
        int cancelButtonX = buttonSize + acceptButtonX;

        int editHeight = TaskerUtils.scaleToDensity(48);

        DisplayConfig dialog = new DisplayConfig();

        dialog.setName(KeyVariableQuery);
        dialog.setBackgroundColour(0);
        dialog.setWidth(width);
        dialog.setHeight(height);

        EditTextElement text1 = new EditTextElement();
        text1.setName(KeyTextEdit1);
        text1.setX(2 * uiSpacingPixels);
        // Centres the field in the space left between the title and the footer, then shifts it
        // below the header: (180 − 35 − 52 − 48) / 2 = 22, plus 40, gives y 62 at 1:1.
        text1.setY(((height - headerHeight - acceptCancelHeight - editHeight) / 2)
                + (uiSpacingPixels + headerHeight));
        // The field is inset by two spacings on each side, e.g. 170 wide at x 10 in a 190-pixel
        // dialog.
        text1.setWidth(width - (4 * uiSpacingPixels));
        text1.setHeight(editHeight);

        text1.setGravity(Alignment.Centre);
        text1.applyGeometry();
        text1.setSingleLine(true);

        dialog.addElement(createBackground(width, height));
        dialog.addElement(createTitle(context, prefs, width, headerHeight));
        dialog.addElement(text1);
        dialog.addElement(createFooter(prefs, width, height, acceptCancelHeight));
        dialog.addElement(createButton(ControlName_Accept, R.drawable.zzs_icon_done,
                        acceptButtonX, buttonY, buttonSize));
        dialog.addElement(createButton(ControlName_Cancel, R.drawable.icon_dontsave,
                        cancelButtonX, buttonY, buttonSize));
        return dialog;
    }

    /**
     * Returns null when the named element is absent and optional, or when it is present with the
     * expected type. A present element of the wrong type gives error 254, and a missing required
     * one gives error 155. Both errors take the type's display name and the element name as
     * arguments.
     */
    private static ValidationError validateControl(Resources r, DisplayConfig layout, String name,
                                                   ElementType type, boolean required) {

        ValidationError ve = null;

        if (layout.hasElement(name)) {
            if (layout.getElement(name).getType() != type)
                ve = new ValidationError(254, new String[]{TaskElement.getDisplayName(r, type), name});
        } else if (required) {
            ve = new ValidationError(155, new String[]{TaskElement.getDisplayName(r, type), name});
        }

        return ve;
    }

    /**
     * Checks stop at the first error. The edit field and Accept are required; Cancel is optional
     * but must be a button if present.
     */
    public static ValidationError validateVariableQuery(Resources r, DisplayConfig layout) {

        ValidationError ve = validateControl(r, layout, KeyTextEdit1, ElementType.TEXTEDIT, true);
        if (ve == null)
            ve = validateControl(r, layout, ControlName_Accept, ElementType.BUTTON, true);

        if (ve == null)
            ve = validateControl(r, layout, ControlName_Cancel, ElementType.BUTTON, false);

        return ve;
    }

    /**
     * Builds a popup with a centred text label above a row of equally wide task buttons named
     * Button1 upward, and no title or footer. Button width drops any remainder: (250 − 20) / 3 =
     * 76 at 1:1, so the buttons sit at x 5, 86 and 167, and the last ends at 243, leaving 7 pixels
     * on the right.
     */
    public static DisplayConfig createPopupTaskButtons(Context context) {

        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);
        int width = TaskerUtils.scaleToDensity(250);
        int height = TaskerUtils.scaleToDensity(200);
        int buttonHeight = TaskerUtils.scaleToDensity(ButtonSizeDIP);
        int buttonWidth = (width - (4 * uiSpacingPixels)) / NumDialogTaskButtons;

        DisplayConfig popup = new DisplayConfig();
        // The background is added before the layout's name and size are set; it takes its size
        // from the arguments, not from the layout.
        popup.addElement(createBackground(width, height));

        popup.setName(KeyTaskButtons);
        popup.setBackgroundColour(0);
        popup.setWidth(width);
        popup.setHeight(height);

        TextElement taskLabel = new TextElement();
        taskLabel.setName(KeyText1);
        taskLabel.setX(uiSpacingPixels);
        taskLabel.setY(uiSpacingPixels);
        taskLabel.setWidth(width - (2 * uiSpacingPixels));
        taskLabel.setHeight(height - buttonHeight - (2 * uiSpacingPixels));
        taskLabel.setGravity(Alignment.Centre);
        taskLabel.setText(ResourceUtils.getStringOr(context, 1729, KeyText1));
        taskLabel.applyGeometry();
        taskLabel.setMode(TextLayoutMode.Squash);
        popup.addElement(taskLabel);

        int x = uiSpacingPixels;
        for (int i = 0; i < NumDialogTaskButtons; i++) {
            ButtonElement button = new ButtonElement();
            button.setName("Button" + String.valueOf(i + 1));
            button.setX(x);
            // Buttons sit one spacing above the bottom edge, e.g. 200 − 5 − 48 = 147, and the
            // label's height stops just above them.
            button.setY(height - uiSpacingPixels - buttonHeight);
            button.setWidth(buttonWidth);
            button.setHeight(buttonHeight);
            button.setTaskPlaceholder(ElementEvent.Click, -936);
            button.applyGeometry();
            x += buttonWidth + uiSpacingPixels;

            popup.addElement(button);
        }

        return popup;
    }

	/**
	 * Text1 is optional but must be a text element if present; each task button is required. The
	 * loop condition stops at the first error, so only that error is returned.
	 */
	public static ValidationError validateTextOrButtons(Resources r, DisplayConfig layout) {

		ValidationError ve = validateControl(r, layout, KeyText1, ElementType.TEXT, false);

		for (int i = 0; i < NumDialogTaskButtons && ve == null; i++)
			ve = validateControl(r, layout, "Button" + String.valueOf(i + 1), ElementType.BUTTON, true);

		return ve;
	}

    /**
     * Requires an element named Text1 of text type.
     */
    public static ValidationError validateText1(Resources r, DisplayConfig layout) {
        return validateControl(r, layout, KeyText1, ElementType.TEXT, true);
    }

    /**
     * Requires an element named Web1 of web type.
     */
    public static ValidationError validateWeb1(Resources r, DisplayConfig layout) {
        return validateControl(r, layout, KeyWeb1, ElementType.WEB, true);
    }

    /**
     * Requires an element named Menu of list type.
     */
    public static ValidationError validateMenu(Resources r, DisplayConfig layout) {
        return validateControl(r, layout, KeyMenu, ElementType.LIST, true);
    }

    /**
     * Builds a title, an interactive web element in direct source mode, and a footer, with no
     * background element. As in createPopup, the 300 by 250 size is unscaled. The web element's
     * height is 250 − 35 − 8 = 207 at 1:1.
     */
    public static DisplayConfig createHtmlPopup(Context context) {

        SharedPreferences prefs = context == null ? null
                : TaskerUtils.getMainPrefs(context);

        int uiSpacingPixels = TaskerUtils.scaleToDensity(UISpacingDIP);
        int headerHeight = TaskerUtils.scaleToDensity(35);
        int shadowDepth = headerHeight / 4;
        int width = 300;
        int dialogHeight = 250;


        DisplayConfig popup = new DisplayConfig();
        popup.setName(KeyHTMLPopup);
        popup.setBackgroundColour(0);
        popup.setWidth(width);
        popup.setHeight(dialogHeight);

        WebElement webView = new WebElement();
        webView.setName(KeyWeb1);
        webView.setX(uiSpacingPixels);
        webView.setY(uiSpacingPixels + headerHeight);
        webView.setWidth(width);
        webView.setHeight(dialogHeight - headerHeight - shadowDepth);
        webView.applyGeometry();
        webView.setSourceMode(WebSourceMode.Direct);
        webView.setInteractive(true);

        popup.addElement(createTitle(context, prefs, width, headerHeight));
        popup.addElement(webView);
        popup.addElement(createFooter(prefs, width, dialogHeight, shadowDepth));

        return popup;
    }

    /**
     * The accept button is required, the cancel button is optional, and then Digit0 through Digit9
     * are required, checked in that order. The first failure is returned and the later checks are
     * skipped.
     */
    public static ValidationError validateDigitButtons(Resources r, DisplayConfig layout) {

        ValidationError ve = validateControl(r, layout, ControlName_AcceptButton, ElementType.BUTTON, true);
        if (ve == null)
            ve = validateControl(r, layout, ControlName_CancelButton, ElementType.BUTTON, false);

        for (int i = 0; i < 10 && ve == null; i++) {
            String key = String.format(KeyDigitButtonFormat, Integer.toString(i));
            ve = validateControl(r, layout, key, ElementType.BUTTON, true);
        }

        return ve;
    }


    /**
     * True for the two menu layout names and for the plain element name Menu; a null argument
     * throws NullPointerException.
     */
    public static boolean isMenuType(String possibleMenuType) {

        return possibleMenuType.equals(DialogFactory.getIconGridMenuName())
                || possibleMenuType.equals(DialogFactory.getIconAndTextMenuName())
                || possibleMenuType.equals(KeyMenu);
    }

    public static String getEnterKeyLabel() {
        return KeyDialog;
    }

    /**
     * Reuses the variable query layout, renames it, and makes its edit field a password field. The
     * cast relies on createVariableQueryDialog having added an EditTextElement under TextEdit1.
     */
    public static DisplayConfig createEnterKeyDialog(Context context) {

        DisplayConfig layout = createVariableQueryDialog(context);

        layout.setName(getEnterKeyLabel());
        EditTextElement text1 = (EditTextElement) layout.getElement(KeyTextEdit1);
        text1.setInputType(InputKind.Password);

        return layout;
    }

    /**
     * True for every name a builder here sets, and for the plain Menu name through isMenuType. The
     * builtin item layout name counts as known here even though getTypeDisplayName returns it
     * unchanged.
     */
    public static boolean isKnownLayoutName(String layoutName) {
        return isMenuType(layoutName)
                || layoutName.equals(KeyDialog)
                || layoutName.equals(KeyVariableQuery)
                || layoutName.equals(KeyLock)
                || layoutName.equals(KeyPopup)
                || layoutName.equals(KeyHTMLPopup)
                || layoutName.equals(KeyTaskButtons)
                || layoutName.equals(KeyBuiltinItemLayout);
    }

}
