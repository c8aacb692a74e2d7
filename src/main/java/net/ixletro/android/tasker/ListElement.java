/*
 * Models a list element whose ListItem entries are shown in a GridView through a SelectionAdapter.
 * The entries can be entered by hand, read from a comma-separated global variable, or read from a
 * numbered variable array. Edits to items set needsRefresh, and dispatchEvent consumes that flag:
 * it rebuilds variable-backed items, lazily creates the adapter and recomputes the column count.
 * Until the adapter exists the notify and scale paths do nothing, while bindHandler needs it.
 * Parameters are read by index: 1 source type, 2 variable name, 3 selection mode, 4 item layout, 5
 * and 6 spacing.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ListElement extends TaskElement implements TabFactory {
    private static final int[] titleIds = {1462, 1628};
    private static final int[] hintIds = {362, 1535};
    /**
     * Resource ids offered by getParamOptions as the choices for param 1.
     */
    private static int[] sourceChoiceIds = {633, 665, 1610};

    /**
     * Resource ids offered by getParamOptions as the choices for param 3.
     */
    private static int[] selectionChoiceIds = {1575, 1443, 1667};

    /**
     * Default parameter set served through getParamSet.
     */
    protected static final ElementSpec defaults = new ElementSpec(
            4, 1, 1180, "sename:1", 0, 0, 1598, "", 0,
            1, 1610, "var:1", 0, 0, 993, "", 0,
            6, 1451, "", 0, 0,
            750, "0:100:1", 0, 0, 1351, "0:100:1", 0);

    private static final ElementEvent[] triggerEvents = {ElementEvent.ItemClick, ElementEvent.ItemLongClick};

    /**
     * Package-visible so the click handlers read it directly; setItems can replace it with the
     * caller's own list instance.
     */
    List<ListItem> items = new ArrayList<>();
    /**
     * Created lazily by createAdapter and null until then, which turns the notify, reset and scale
     * paths into no-ops.
     */
    private SelectionAdapter adapter = null;
    /**
     * Starts true so that the first dispatchEvent populates variable-backed items.
     */
    private boolean needsRefresh = true;
    /**
     * Last column count given to the GridView; -1 makes the first updateDisplayColumns always
     * apply its value.
     */
    private int numColumns = -1;

    /**
     * Installs a built-in item layout for the style only when param 4 does not already reference a
     * scene.
     */
    public ListElement(Context context, ListStyle style) {
        super(ElementType.LIST);

        if (!getParam(4).hasScene())
            setParamOption(4, DialogFactory.createBuiltinItemLayout(context, style));
    }

    /**
     * Parameters are restored by the superclass, then the saved items are appended.
     */
    public ListElement(ActionDataReader reader) {
        super(ElementType.LIST, reader, "ListElement", 1);

        loadItems(reader, items);
    }

    /**
     * Search helper that returns one ProjectListItem per ListItem whose name matches the editor or
     * whose action search yields a hit. It returns null, not an empty list, when nothing matches.
     * The boolean passed is true only when the name itself matched; an item matching both ways
     * becomes a single entry with the action hit added as a child.
     */
    public static List buildListItems(Resources res, Editor editor, List lItems) {
        List<ProjectListItem> newItems = null;

        for (Object obj : lItems) {
            ListItem item = (ListItem) obj;

            String itemName = item.getName();
            ProjectListItem lItem = null;

            if (editor.matches(itemName)) {
                // item itself matches
                ImageArgIcon icon = null;
                if (item.hasIcon())
                    icon = item.getIcon();

                lItem = new ProjectListItem(ContextCategory.UserListItem, itemName, icon, true, item);
            }

            if (item.hasAction()) {
                // item's action may match
                ProjectListItem childItem = item.getAction().search(res, editor);
                if (childItem != null) {
                    if (lItem == null) {
                        ImageArgIcon icon = null;
                        if (item.hasIcon())
                            icon = item.getIcon();
                        lItem = new ProjectListItem(ContextCategory.UserListItem, itemName, icon, false, item);
                    }
                    lItem.addChild(childItem);
                }
            }

            if (lItem != null) {
                if (newItems == null)
                    newItems = new LinkedList<>();

                newItems.add(lItem);
            }
        }

        return newItems;
    }

    /**
     * Writes nothing for an empty list, so hasItems reports false for that reader on load.
     */
    public static void saveItems(List items, ActionDataReader reader, int tabNum) {
        if (items.size() > 0)
            reader.putList("item", items, tabNum);
    }

    /**
     * Reads item args at keys 0, 1, 2 and so on until the first absent key, so any entry after a
     * gap is not loaded. Items are appended to the given list, which is not cleared first.
     */
    public static void loadItems(ActionDataReader reader, List<ListItem> items) {
        int idx = 0;
        while (true) {
            String key = ActionDataReader.argKey("item", idx++);
            if (reader.has(key))
                items.add(new ListItem(reader.readArg(key)));
            else
                break;
        }
    }

    public static String initArrays() {
        return "ListElement";
    }

    public static int getDataVersion() {
        return 1;
    }

    /**
     * Joins with commas the names of items that are both selected and labelled; e.g. selected
     * labelled items A and C give "A,C". Returns an empty string when none qualify.
     */
    final String getSelectedLabels() {
        StringBuilder labelSb = new StringBuilder();
        String ret = "";
        for (ListItem item : items) {
            if (item.isSelected() && item.hasLabel()) {
                if (labelSb.length() > 0)
                    labelSb.append(',');

                labelSb.append(item.getName());
            }
        }
        ret = labelSb.toString();
        return ret;
    }

    /**
     * Maps param 1 to its enum by ordinal; a value outside the enum range raises
     * ArrayIndexOutOfBoundsException rather than falling back as getSelectionMode does.
     */
    private ListSourceType getSourceType() {
        return ListSourceType.values()[getParamValue(1)];
    }

    /**
     * Appends one item per comma-separated piece of the global named by param 2; e.g. "a,b" gives
     * items a and b. An empty or missing value adds nothing.
     */
    private void fillFromVar(Context context) {
        // from variable
        try {
            String value = VariableUtil.getStoredGlobal(context, getNameAt(2));
            if (!TextUtils.isEmpty(value)) {
                for (String item : value.split(","))
                    items.add(new ListItem(item, null, null));
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the partly filled list is emptied rather than left half-built.
            Logger.warn("SEL", "fillFromVar: oom");
            items.clear();
        }
    }

    public static boolean hasItems(ActionDataReader reader) {
        return reader.has(ActionDataReader.argKey("item", 0));
    }

    public static String[] getTitles(Resources resources) {
        return ResourceUtils.getStrings(resources, titleIds);
    }

    /**
     * Removes the item at num and marks the list for refresh; a num at or past the end is only
     * logged.
     */
    public final void isEventActive(int num) {
        if (num >= items.size())
            Logger.error("SEL", "deleteItem: bad index: " + num + " size " + items.size());
        else {
            items.remove(num);
            needsRefresh = true;
        }
    }

    /**
     * True when the superclass has handlers or at least one item carries its own action.
     */
    @Override
    public final boolean hasEventHandlers() {
        if (!super.hasEventHandlers()) {
            boolean foundAction = false;
            for (ListItem item : items) {
                if (item.hasAction()) {
                    foundAction = true;
                    break;
                }
            }
            if (!foundAction)
                return false;
        }
        return true;
    }

    /**
     * Returns false only when num is past the end. Under None the call changes nothing yet still
     * returns true; under Single every other item is deselected first.
     */
    public final boolean selectItem(int num) {
        boolean ok = true;

        if (num >= items.size()) {
            Logger.warn("SEL", "select: bad index: " + num + ", only " + items.size() + " items");
            ok = false;
        } else {
            SelectionMode mode = getSelectionMode("select " + num);
            if (mode != SelectionMode.None) {
                if (mode == SelectionMode.Single)
                    deselectAll();

                items.get(num).select();
            }
        }

        return ok;
    }

    /**
     * Unlike selectItem, this ignores the selection mode.
     */
    public final boolean deselectItem(int num) {
        boolean ok = true;

        if (num >= items.size()) {
            ok = false;
            Logger.warn("SEL", "deselect: bad index: " + num + ", only " + items.size() + " items");
        } else
            items.get(num).deselect();

        return ok;
    }

    public final ListItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public final boolean canLoad() {
        return true;
    }

    /**
     * Columns stretch to fill the width; the column count itself is set later by
     * updateDisplayColumns.
     */
    @Override
    public final View createView(Context context, int num) {
        GridView listView = new GridView(context);
        listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        return listView;
    }

    @Override
    public final String getTypeLabel(Context context) {
        return getSelectedLabels();
    }

    /**
     * Replaces any earlier adapter and hands it the current items list together with the layout
     * from param 4.
     */
    public final SelectionAdapter createAdapter(Context context, ListDragHelper dragHelper, DisplayMode mode, String tag) {
        adapter = new SelectionAdapter(context, dragHelper, mode, items, getParamOption(4), null);
        adapter.setSelectionMode(getSelectionMode("createAdapter mode " + mode + " tag " + tag));
        return adapter;
    }

    /**
     * Copies by saving with createTab(0) and rebuilding from that reader; full is not used. Items
     * of variable-backed lists are not saved, so the copy starts empty until its own refresh.
     */
    @Override
    public final TaskElement copy(boolean full) {
        return new ListElement(createTab(0));
    }

    /**
     * Layout and adapter scale are updated only once an adapter exists, after which the column
     * count is recomputed.
     */
    @Override
    public final void setScale(double scale) {
        super.setScale(scale);
        if (adapter != null) {
            getParamOption(4).setScale(scale);
            adapter.setScale(scale);
            updateDisplayColumns("setScale (" + scale + ")");
        }
    }

    /**
     * Renders the element. Bit 2 of flags marks locked mode, which selects the edit display for a
     * new adapter and disables the grid.
     */
    @Override
    public final void dispatchEvent(Context context, String accessKey, String eventData, int flags) {
        GridView gridView = (GridView) getDisplay();

        gridView.setHorizontalSpacing(getParamValue(5));
        gridView.setVerticalSpacing(getParamValue(6));

        boolean locked = (flags & 2) != 0;
        boolean fillFromVar = false;

        // Variable-backed items are rebuilt only while a refresh is pending; Manual items are kept
        // as they are.
        if (needsRefresh) {
            switch (getSourceType()) {
                case Manual:
                    // nothing
                    break;
                case VarArray:
                    // from variable array
                    items.clear();

                    String baseName = getNameAt(2);
                    try {
                        // Values are read from baseName1 up to maxIndex, so array elements are
                        // 1-based; e.g. maxIndex 3 reads baseName1, baseName2 and baseName3. A
                        // missing element becomes an empty item.
                        int maxIndex = VariableUtil.queryArrayIndex(context, baseName, -6, null);
                        for (int i = 1; i <= maxIndex; i++) {
                            String value = VariableUtil.getStoredGlobal(context, baseName + i);
                            if (value == null)
                                value = "";

                            items.add(new ListItem(value, null, null));
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.warn("SEL", "fillFromVarArr: oom");
                        items.clear();
                    }
                    break;
                case Var:
                    items.clear();
                    fillFromVar(context);
                    break;
            }

            // fillFromVar records that a refresh ran, which picks notifyDataSetChanged over
            // invalidation below.
            needsRefresh = false;
            fillFromVar = true;
        }

        // The first render creates and attaches the adapter at the current scale; later renders
        // only notify it.
        if (adapter == null) {
            createAdapter(context, null, locked ? DisplayMode.DisplayEdit : DisplayMode.DisplayLive, accessKey);
            getParamOption(4).setScale(getScale());

            adapter.setScale(getScale());
            gridView.setAdapter(adapter);
        } else if (fillFromVar)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();

        updateDisplayColumns("udcc");

        if (locked) {
            gridView.setEnabled(false);
            setLocked(true);
        }
    }

    /**
     * A null icon resets the item's existing icon. With a class name, the resolved activity label
     * becomes the item label and an action of code 20 carrying package, class and label is
     * attached. If no label resolves, only the icon changes.
     */
    public void setItemApp(PackageManager pm, int num, ImageArgIcon icon) {
        ListItem item = getItem(num);

        if (icon == null)
            item.getIcon().reset();
        else {
            item.setIcon(icon);

            if (icon.hasClassName()) {
                // guess a label and launch action
                String className = icon.getClassName();

                String label = PackageUtil.getLabel(pm, PackageUtil.resolveActivity(pm,
                        new ComponentName(icon.getPackageName(), className)));

                if (label != null) {
                    item.setLabel(label);

                    TaskAction action = new TaskAction(20);
                    action.setArgStrings(0, icon.getPackageName(), icon.getClassName(), label);
                    action.setArgString(1, "");
                    action.setArgBool(2, false);
                    item.setAction(action);
                }
            }
        }
        invalidateAdapter();
    }

    /**
     * Items are listed after the superclass description, numbered from 1.
     */
    @Override
    public final void appendDescription(Resources res, StringBuilder sb) {
        super.appendDescription(res, sb);

        if (items.size() > 0) {
            sb.append("\tItems:\n");
            int idx = 1;
            for (ListItem item : items) {
                sb.append("\t\t").append(idx++).append(". ").append(item.describe(res)).append('\n');
            }
        }
    }

    /**
     * Added items persist through createTab only while the source is Manual.
     */
    public final void addItem(String name, ImageArgIcon icon, TaskAction action) {
        items.add(new ListItem(name, icon, action));
        needsRefresh = true;
    }

    /**
     * A null list is ignored; otherwise the given list itself becomes the backing list, not a
     * copy.
     */
    public final void setItems(List list) {
        if (list != null) {
            items = list;
            needsRefresh = true;
        }
    }

    public final void collectReferences(Set<String> s) {
        for (ListItem item : items)
            item.collectReferences(s);
    }

    /**
     * Needs an adapter, so it must follow createAdapter or a first dispatchEvent. Item clicks
     * always get a handler. Long clicks get one only when the filter set asks for ItemLongClick;
     * otherwise any earlier listener is cleared.
     */
    @Override
    public final void bindHandler(final ElementEventListener act, final ElementEventFilters eventSet) {
        adapter.setItemClickListener(new ListItemClickHandler(this, act));

        if (eventSet.hasFilter(ElementEvent.ItemLongClick))
            adapter.setItemLongClickListener(new ListItemLongClickHandler(this, act));
        else
            adapter.setItemLongClickListener(null);
    }

    /**
     * Stored as the ordinal in param 1, so the enum order defines the saved value.
     */
    public final void setSourceType(ListSourceType type) {
        setValue(1, type.ordinal());
    }

    /**
     * Brings current selections in line with the new mode. None clears all of them. Single clears
     * all only when more than one is selected, so two selected give zero, while a lone selection
     * is kept.
     */
    public final void setSelectionMode(SelectionMode mode) {
        setValue(3, mode.ordinal());
        if (mode == SelectionMode.None)
            deselectAll();
        else if (mode == SelectionMode.Single) {
            int selectedCount = 0;
            for (ListItem item : items)
                if (item.isSelected())
                    selectedCount++;
            if (selectedCount > 1)
                deselectAll();
        }
        if (adapter != null)
            adapter.setSelectionMode(mode);

        invalidateAdapter();
    }

    /**
     * Ignored for a null action. When ActionSpecs.isFirstArgVariable holds, the item's icon comes
     * from the app arg's package and class and its label from the app label. When the first arg is
     * a media arg not starting with %, the label is that literal name, and a matching local
     * entry's non-default icon is used.
     */
    public void setItemFromAction(TaskerData localVars, PackageManager pm, int num, TaskAction action) {
        if (action != null) {
            ListItem item = getItem(num);
            item.setAction(action);

            if (ActionSpecs.isFirstArgVariable(action, 0)) {
                // get app icon to set list item icon
                AppActionArg appArg = action.getViewArg(0);

                ImageArgIcon argIcon = new ImageArgIcon();
                argIcon.setPackageAndClass(appArg.getPackageName(), appArg.getClassName());
                item.setIcon(argIcon);

                String appLabel = PackageUtil.getAppLabel(pm, appArg.getPackageName());

                if (appLabel != null)
                    item.setLabel(appLabel);
            } else if (ActionSpecs.isMediaVariable(action, 0)) {
                String mediaName = action.getStringArg(0).getValue();
                if (!mediaName.startsWith("%")) {
                    // fill in label for variable or literal
                    if (localVars.hasName(mediaName)) {
                        Task var = localVars.findByName(mediaName);
                        if (!var.getIcon().isDefaultIcon())
                            item.setIcon(var.getIcon());
                    }

                    item.setLabel(mediaName);
                }
            }

            invalidateAdapter();
        }
    }

    /**
     * Adds the superclass's variables, then those of each item.
     */
    @Override
    public final void collectVariables(boolean first, Set names, boolean second, boolean third) {
        super.collectVariables(first, names, second, third);
        for (ListItem item : items)
            item.collectVariables(first, names, second, third);
    }

    /**
     * Param 2 is compared with the name as given for Var sources, and with its index stripped for
     * VarArray, so any element of the array triggers a refresh. The return value is the
     * pending-refresh flag, which can be true from an earlier edit even when this name does not
     * match.
     */
    @Override
    public final boolean matchesFilter(String name, String value) {
        boolean matched = false;

        if (getSourceType() == ListSourceType.Var)
            matched = getNameAt(2).equals(name);
        else if (getSourceType() == ListSourceType.VarArray)
            matched = getNameAt(2).equals(VariableUtil.stripIndex(name));

        if (matched)
            needsRefresh = true;

        return needsRefresh;
    }

    /**
     * Choice labels exist only for param 1 (source) and param 3 (selection); any other param gets
     * null.
     */
    @Override
    public final String[] getParamOptions(Resources res, int num) {
        return num == 1 ? ResourceUtils.getStrings(res, sourceChoiceIds) :
                (num == 3 ? ResourceUtils.getStrings(res, selectionChoiceIds) :
                        null);
    }

    public final List getItems() {
        return items;
    }

    /**
     * Returns param 6, the value setSpacing stores as vertical spacing.
     */
    public int getItemSpacing() {
        return getParamValue(6);
    }

    public final DisplayConfig getItemLayout() {
        return getParamOption(4);
    }

    /**
     * Indices are 1-based; e.g. selected items at positions 0 and 2 give [1, 3], which the
     * handlers join into "1,3".
     */
    public final List<Integer> getSelectedIndices() {
        List<Integer> selectedNums = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected())
                selectedNums.add(i + 1);
        }
        return selectedNums;
    }

    public final void deselectAll() {
        for (ListItem item : items)
            item.deselect();
    }

    /**
     * Resets the adapter and then invalidates it; does nothing without an adapter.
     */
    public final void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
            adapter.notifyDataSetInvalidated();
        }
    }

    public final void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void invalidateAdapter() {
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
    }

    /**
     * Builds an item from the layout's visible "Icon" and "Label" elements; a hidden or absent
     * element leaves no icon or an empty label. The new item has no action.
     */
    public void addItemFromElements() {

        // use contents of item in layout
        DisplayConfig dConfig = getParamOption(4);
        IconElement icon = (IconElement) dConfig.getElement("Icon");
        TextElement label = (TextElement) dConfig.getElement("Label");

        ImageArgIcon argIcon = null;
        if (icon != null && icon.isVisible())
            argIcon = icon.hasFrame();

        String labelText = "";
        if (label != null && label.isVisible())
            labelText = label.getText2();

        ListItem item = new ListItem(labelText, argIcon, null);

        items.add(item);
        needsRefresh = true;
    }

    public final int getCount2() {
        return items.size();
    }

    /**
     * With zeroBased false, num is 1-based, so 3 toggles index 2. The adapter is notified only
     * when the select or deselect call succeeded.
     */
    public void toggleItem(int num, boolean zeroBased) {
        boolean update = false;

        if (!zeroBased)
            num--;

        if (num >= items.size())
            Logger.warn("SEL", "toggleSelect: bad index: " + num + ", only " + items.size() + " items");
        else
            update = items.get(num).isSelected() ? deselectItem(num) : selectItem(num);

        if (update)
            notifyAdapterChanged();
    }

    /**
     * Columns are the element width divided by the layout item width; e.g. 720 / 240 gives 3. A
     * non-positive item width keeps one column and logs msg. The GridView is updated only when the
     * count differs from the cached one.
     */
    protected void updateDisplayColumns(String msg) {
        if (getDisplay() != null) {
            DisplayConfig eState = getParamOption(4);
            final int itemWidth = eState.getWidth();
            int nColumns = 1; // a default to avoid /0

            if (itemWidth > 0) {
                final int n = getWidth() / itemWidth;
                nColumns = n;
            } else
                Logger.warn("SEL", "updateDisplayColumns: " + msg + ": layout width is " + itemWidth);

            if (nColumns != numColumns) {
                if (hasDisplay())
                    ((GridView) getDisplay()).setNumColumns(nColumns);
                numColumns = nColumns;
            }
        }
    }

    /**
     * Gives every item the name and value so it can substitute them in its values.
     */
    @Override
    public void onMessage(String name, String value) {
        if (items != null)
            for (ListItem item : items)
                item.replaceInValue(name, value);
    }

    @Override
    public String getExtraText(Resources resources) {
        String text = ResourceUtils.getString(resources, 949);

        // The item count goes on a new line in parentheses, e.g. "\n(3)", and only when the list
        // has items.
        if (getCount2() > 0)
            text += "\n(" + getCount2() + ")";

        return text;
    }

    @Override
    public final ElementEvent[] getEvents() {
        return triggerEvents;
    }

    @Override
    public final int[] getFieldIdsAll() {
        return hintIds;
    }

    @Override
    protected final ElementSpec getParamSet() {
        return defaults;
    }

    @Override
    public final View getView() {
        return (GridView) getDisplay();
    }

    /**
     * Both values are applied to the grid on the next dispatchEvent.
     */
    public void setSpacing(int horizontal, int vertical) {
        setValue(5, horizontal);
        setValue(6, vertical);
    }

    /**
     * Removes the item at index; an index out of range is only logged.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= items.size())
            Logger.error("SEL", "removeItem: bad index " + index + "/" + items.size());
        else {
            items.remove(index);
            needsRefresh = true;
        }
    }

    /**
     * Only upper bounds are checked. The item is removed and then reinserted at to; e.g. moving 0
     * to 2 in A,B,C,D gives B,C,A,D. Equal indices change nothing.
     */
    public void moveItem(int from, int to) {
        int quantity = items.size();
        if (from > quantity - 1)
            Logger.error("SEL", "moveItem: from too large (" + from + "/" + quantity + ")");
        else if (to > quantity - 1)
            Logger.error("SEL", "moveAction: to too large (" + to + "/" + quantity + ")");
        else if (from != to) {
            ListItem item = items.remove(from);
            items.add(to, item);
            needsRefresh = true;
        }

    }

    /**
     * An out-of-range param 3 is logged with a stack trace and treated as None; desc serves only
     * to identify the caller in that log.
     */
    public final SelectionMode getSelectionMode(String desc) {
        int paramValue = getParamValue(3);
        SelectionMode[] modes = SelectionMode.values();
        SelectionMode result;

        if (paramValue < modes.length && paramValue >= 0) {
            result = modes[paramValue];
        } else {
            Logger.error("SEL", "getSelectionMode: " + desc + ": bad value: " + paramValue);
            Logger.error("SEL", Logger.stackTrace());
            result = SelectionMode.None;
        }

        return result;
    }

    @Override
    public ActionDataReader createTab(int flags) {
        ActionDataReader reader = new ActionDataReader("ListElement", 1);

        super.saveTo(reader, flags);

        // Items are written only for Manual sources; variable-backed items are rebuilt from their
        // variables after load.
        if (getSourceType() == ListSourceType.Manual)
            saveItems(items, reader, flags);

        return reader;
    }
}
