package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;

/**
 * Asks for the name of a new task. Done accepts; the other button also accepts and sets the flag,
 * which the editor's host reads through MacroEditView.isFlagSet. When the UI is locked the other
 * button is hidden, so the flag cannot be set.
 */
public class NewTaskDialog extends TextBoxDialog
{
	public NewTaskDialog(Context context)
	{
		super(context);
		setText(R.string.dialog_entry_new_task, R.string.button_label_ok, R.string.button_label_no,
				R.string.button_label_ok, null);
		setCapSentencesInput();
		showInput();
	}

	public final void setLocked(boolean locked)
	{
		otherButton.setVisibility(locked ? View.GONE : View.VISIBLE);
	}

	public final boolean isAccepted()
	{
		return result == -1 || result == -3;
	}

	public final boolean getFlag()
	{
		return result == -3;
	}

	public final String getName()
	{
		return getText();
	}
}
