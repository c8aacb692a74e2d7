/*
 * Handles a tap on a list item. It toggles the item's selection when the owner's mode allows, then
 * fires ItemClick with the item's own action, if any. Four variables describing the tap and the
 * current selection go with the event. The handler reads the owner's items list directly, so num
 * must be a valid zero-based index.
 */
package net.ixletro.android.tasker;

final class ListItemClickHandler implements ActionListListener {
    final ListElement owner;
    final ElementEventListener host;

    ListItemClickHandler(ListElement owner, ElementEventListener act) {
        this.owner = owner;
        host = act;
    }

    @Override
    public final void onItemAction(int num, ActionType actionType) {
        // Toggling first means the selection variables below already reflect this tap.
        if (owner.getSelectionMode("handler") != SelectionMode.None)
            owner.toggleItem(num, true);

        ElementEvent tr = ElementEvent.ItemClick;
        TaskAction[] actions = null;

        ListItem item = owner.items.get(num);

        if (tr == ElementEvent.ItemClick && item.hasAction())
            actions = new TaskAction[]{item.getAction()};
        else
            actions = new TaskAction[]{};

        // four reserved categorized variables
        // two have info about the tapped item,
        // two have info about all the selected items
        StringBuilder selected = new StringBuilder();

        for (int selNum : owner.getSelectedIndices()) {
            if (selected.length() > 0)
                selected.append(',');

            selected.append(selNum);
        }

        String sel = selected.toString();
        String selLabels = owner.getSelectedLabels();

        // %tap_index is 1-based, so num 0 gives 1; the label and selection values are null rather
        // than empty when absent.
        owner.fireEvent(host, tr, actions,
                new StringPair("%tap_index", num + 1),
                new StringPair("%tap_label", item.hasLabel() ? item.getName() : null),
                new StringPair("%select_indices", sel.length() == 0 ? null : sel),
                new StringPair("%select_labels", selLabels.length() == 0 ? null : selLabels)
        );
    }
}
