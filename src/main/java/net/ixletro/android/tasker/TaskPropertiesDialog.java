/*
 * Shows a title-less dialog with a stay-awake checkbox and a collision spinner filled from adapter
 * resource 27. Callers load values with setState and read them back with isStayAwake and
 * getCollisionPosition. onClick handles the cancel, done, checkbox and help taps. Both values
 * survive instance-state save and restore under the keys "c" and "s".
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

public class TaskPropertiesDialog extends BaseDialog implements View.OnClickListener {

	private CheckBox stayAwakeCheckbox;
	private Spinner collisionSpinner;
	private ImageButton doneButton;
	/**
	 * helpIds, labelIds and helpCodes are parallel arrays: index i of each belongs to the same
	 * help button. onClick finds the tapped button's index and uses the same index in the other
	 * two arrays, so a new help button needs an entry in all three.
	 */
	private int[] helpIds = new int[] {
		R.id.stay_awake_help,
		R.id.collision_help,
	};
	private int[] labelIds = new int[] {
		R.string.stay_awake_label,
		R.string.collision_label
	};
	private int helpCodes[] = new int [] {
		1361,
		403,
	};

	
	public TaskPropertiesDialog(Context ctx) {
		super(ctx);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.taskproperties);

		stayAwakeCheckbox = (CheckBox)findViewById(R.id.stay_awake_checkbox);
		stayAwakeCheckbox.setOnClickListener(this);

		// Each id in helpIds must exist in the taskproperties layout as an ImageButton, or the
		// cast or the listener call fails here.
		for (int i=0; i<helpIds.length; i++)
			((ImageButton)findViewById(helpIds[i])).setOnClickListener(this);
			
		findViewById(R.id.button_cancel).setOnClickListener(this);

		doneButton = (ImageButton)findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);

		collisionSpinner = (Spinner)findViewById(R.id.collision_spinner);
		
		collisionSpinner.setAdapter(TaskerUtils.getAdapterForResource(getContext(), 27));
								
		TaskerUtils.setDialogText(this, R.id.title, 1429);

		ThemeUtils.applyThemeToDialog(this);
	}

	public final void setState(boolean s, int collisionPosition) {
		stayAwakeCheckbox.setChecked(s);
		collisionSpinner.setSelection(collisionPosition);
	}
	public final boolean isStayAwake() {
		return stayAwakeCheckbox.isChecked();
	}
	public final int getCollisionPosition() {
		return collisionSpinner.getSelectedItemPosition();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Cancel is matched by id and the others by view identity. Cancel goes through cancel(),
		// so a cancel listener fires; done only dismisses.
		if (id == R.id.button_cancel)
			cancel();
				
		else if (v.equals(doneButton))
			dismiss();

		else if (v.equals(stayAwakeCheckbox)) {
			// The tip is shown only when the box is being ticked, not when it is cleared.
			if (stayAwakeCheckbox.isChecked())
				UsageTipHelper.tipWithNotification(getContext(), 1, 1138, 1);
		}
		else {
			// check help buttons
			for (int i=0; i<helpIds.length; i++) {
				if (id == helpIds[i]) {
					// For example, tapping R.id.collision_help matches index 1, so the dialog
					// shows labelIds[1] with code 403.
					DialogHelper.showOkDialog(getContext(), labelIds[i], helpCodes[i]);
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back behaves like done rather than cancel, so the edits are kept. Returning true
			// consumes the key, so the default back handling, which would cancel, never runs.
			doneButton.setPressed(true); // emulate button press
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys must match those written in onSaveInstanceState: "s" for the checkbox and "c"
		// for the spinner position.
		setState(savedInstanceState.getBoolean("s"), savedInstanceState.getInt("c"));
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		b.putInt("c",collisionSpinner.getSelectedItemPosition());
		b.putBoolean("s", stayAwakeCheckbox.isChecked());
		return b;
	}	
}
