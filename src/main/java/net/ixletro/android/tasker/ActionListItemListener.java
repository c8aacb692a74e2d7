/*
 * Routes a tap on an action list row to the editor by kind: it toggles row selection, opens the
 * nested action for editing, or starts image selection.
 */
package net.ixletro.android.tasker;

final class ActionListItemListener implements ActionListListener {
	final ActionEdit editor;
	ActionListItemListener(ActionEdit e) { editor = e; }
	@Override
	public void onItemAction(int position, ActionType testType) {
		editor.editingArgNo = position;

		ListItem li = (ListItem)editor.listBuilder.getItemAtPosition(position);
		ListElement listElement = editor.action.getExtras();

		switch (testType) {
		// A checked row refreshes the adapter only when selectItem reports a change, and
		// unchecking never refreshes.
		case SelectedNowChecked: if (listElement.selectItem(position)) listElement.notifyAdapterChanged(); break;
		case SelectedNowUnchecked: listElement.deselectItem(position); break;
		case Action: ActionEdit.editNestedAction(editor, position, li.hasAction() ? li.getAction() : null); break;
		case Icon: editor.startActivityForResult(ImageSelect.getIntent(editor, 127), 4); break;
		default: break;
		}				
	}
}
