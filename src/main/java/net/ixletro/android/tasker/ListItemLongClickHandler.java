/*
 * Handles a long press on a list item by firing ItemLongClick on the owner with the tap and
 * selection variables; unlike a tap, it leaves the selection unchanged.
 */
package net.ixletro.android.tasker;

final class ListItemLongClickHandler implements ItemLongClickListener {
    final ListElement owner;
    final ElementEventListener host;

    ListItemLongClickHandler(ListElement owner, ElementEventListener act) {
        this.owner = owner;
        host = act;
    }

    @Override
    public final void onItemLongClick(int num) {
        ElementEvent tr = ElementEvent.ItemLongClick;
        TaskAction[] actions = null;

        ListItem item = owner.items.get(num);

        // With tr fixed to ItemLongClick this test never passes, so the event always carries an
        // empty action array.
        if (tr == ElementEvent.ItemClick && item.hasAction())
            actions = new TaskAction[]{item.getAction()};
        else
            actions = new TaskAction[]{};

        // four reserved categorized variables
        // two have info about the tapped item,
        // two have info about all the selected items
        StringBuilder sb = new StringBuilder();

        for (int selNum : owner.getSelectedIndices()) {
            if (sb.length() > 0)
                sb.append(',');

            sb.append(String.valueOf(selNum));
        }

        String sel = sb.toString();
        String selLabels = owner.getSelectedLabels();

        // Same variables as a tap: a 1-based index, and null where there is no label or no
        // selection.
        owner.fireEvent(host, tr, actions,
                new StringPair("%tap_index", num + 1),
                new StringPair("%tap_label", item.hasLabel() ? item.getName() : null),
                new StringPair("%select_indices", sel.length() == 0 ? null : sel),
                new StringPair("%select_labels", selLabels.length() == 0 ? null : selLabels)
        );
    }
}
