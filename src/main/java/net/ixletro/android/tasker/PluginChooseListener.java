/*
 * Reacts to a click on the plugin button of an ActionCodeSelectDialog. It opens a radio-choice
 * dialog filled with the items and descriptions that ActionAvailability gives for the stored
 * category. An UrlOpenDismissListener is attached to that dialog before it is shown.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class PluginChooseListener implements View.OnClickListener {

	final ActionCodeSelectDialog
	dialog;
	final ActionCategory
	actionKind;

	PluginChooseListener(final ActionCodeSelectDialog dialog, final ActionCategory actionKind) {
		this.dialog = dialog;
		this.actionKind = actionKind;
	}

	@Override
	public final void onClick(View v) {
		final RadioDialog radioDialog = new RadioDialog(dialog.getContext(), 842);
		radioDialog.setItems(ActionAvailability.getItems(actionKind));
		radioDialog.setDescriptions(ActionAvailability.getDescriptions(
				dialog.getContext().getResources(),
				actionKind));
		
		radioDialog.setOnDismissListener(new UrlOpenDismissListener(this, radioDialog));
		
		radioDialog.show();
	}

}
