/*
 * Turns an element event into actions to run. It chooses element-specific actions from the display
 * config's name and resolved title, or falls back to the caller's actions. The result goes to the
 * ElementListener with a priority one above the config's.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;

final class SceneElementHandler implements ElementEventListener {

	final DisplayConfig ref;
	final ElementListener listener; 

	SceneElementHandler(final DisplayConfig ref, final ElementListener listener) {
		this.ref = ref;
		this.listener = listener;
	}

	public final void onElementEvent(ElementEvent event, int index, TaskAction[] actions,
			ArrayList<StringPair> items) {
		int priority = ref.priority;

		TaskAction[] elemActions = null;

		final String type = ref.getName();

		final String title = DisplayConfig.resolveTitle(ref, items);
		// A title of "XXXXXXXX" picks action set 49 on click and 48 otherwise, and forces priority
		// 9999, so the listener receives 10000.
		if ((title != null) && title.equals("XXXXXXXX")) {
			if (event == ElementEvent.Click)
				elemActions = ref.getActions(49);
			else
				elemActions = ref.getActions(48);
			priority = 9999;
		} else if (type.equals("Lock"))
			elemActions = DisplayConfig.buildLockElements(ref, event, items);
		else if (DialogFactory.isMenuType(type))
			elemActions = DisplayConfig.buildMenuElements(ref, event, items, actions);
		else if (type.equals("Variable Query"))
			elemActions = DisplayConfig.buildVariableQueryElements(ref, event, items);
		else if (type.equals("Popup Task Buttons"))
			elemActions = DisplayConfig.buildPopupTaskButtons(ref, event, items);
		else if (type.equals("Popup"))
			elemActions = DisplayConfig.buildPopupElements(ref, event, items);
		else if (type.equals("Enter Key"))
			elemActions = DisplayConfig.buildEnterKeyElements(ref, event, items);

		// -1 marks an unset priority; it is logged and replaced by 5, so the listener receives 6.
		if (priority == -1) {
			Logger.error("Scene", ref.getName() + ": unset scene priority");
			priority = 5;
		}

		// Element-specific actions take precedence and are reported with index -1. Otherwise the
		// caller's actions are reported with %scene_name added to items in place. When index is
		// -936, nothing is reported.
		if (! TaskerUtils.isArrayEmpty(elemActions)) 
			listener.onResult(-1, elemActions, priority + 1, items);
		else if (index != -936) {
			items.add(new StringPair("%scene_name", ref.getName()));
			listener.onResult(index, actions, priority + 1, items);
		}
	}
}
