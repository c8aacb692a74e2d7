/*
 * Drives ActionEdit through Robolectric the way a caller would. Each test packs a TaskAction into
 * the start intent and works the screen's argument widgets, condition fields, pickers or buttons.
 * It then reads one of three outcomes: the packed action returned on finish, the toast of a
 * refused save, or the runner service that was started. start() builds the intent and brings the
 * activity up with the main looper idled, and result() checks a successful finish and unpacks the
 * returned action, so most tests follow start, edit, click done, result. Tests that need no action
 * or a re-created screen build their own intent.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The action editor as the task editor starts it ("edit for caller"): the packed action comes in
 * under "aci" (or none, and the action picker opens), the edited action goes back under "actisss"
 * with its index; validation refuses what the action can't take and says why. Also the variable
 * picker, the menu list builder, a re-created screen, and run mode, which hands the action to the
 * runner instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionEditTest
{
	/** Run Task: task name (text, required), a check box, a priority bar 0..10. */
	private static final int RUN_TASK = 130;

	/**
	 * Starts the editor in the plain edit mode with no caller variable names.
	 */
	private static ActionEdit start(TaskAction action, int index)
	{
		return start(action, index, ExecMode.None, null);
	}

	private static ActionEdit start(TaskAction action, int index, ExecMode mode, ArrayList<String> varNames)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
		// The exec mode is sent in its string form; ExecMode.UI makes done start the runner
		// instead of returning a result.
		intent.putExtra("raf", mode.toString());
		if (varNames != null)
			intent.putStringArrayListExtra("dvn", varNames);
		// The index sent as actioncode comes back unchanged as actionindex in the result, as the
		// first test checks with 2.
		intent.putExtra("actioncode", index);
		intent.putExtra("noa", 3);
		// The action travels packed, through createTab(0) and then toBundle, which is the same
		// shape result() reads back from actisss.
		intent.putExtra("aci", action.createTab(0).toBundle());
		ActivityController<ActionEdit> c = Robolectric.buildActivity(ActionEdit.class, intent).setup();
		// Idling runs whatever the activity posted during setup, such as spinner selection
		// callbacks, before the test reads the widgets.
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/**
	 * Asserts a finished, OK result and rebuilds the returned action through ActionDataReader; a
	 * refused save leaves the activity unfinished and fails the first assert.
	 */
	private static TaskAction result(ActionEdit edit)
	{
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Bundle packed = shadowOf(edit).getResultIntent().getBundleExtra("actisss");
		assertNotNull(packed);
		return new TaskAction(new ActionDataReader(packed));
	}

	@Test
	public void editTextNumberCheckBoxAndConditionThenSave()
	{
		ActionEdit edit = start(new TaskAction(RUN_TASK), 2);
		// Run Task's text argument shows as an edit field and its third argument as a seek bar, so
		// the widget arrays are indexed by argument position.
		assertEquals(View.VISIBLE, edit.argLayouts[0].getVisibility());
		assertEquals(View.VISIBLE, edit.argEdits[0].getVisibility());
		assertEquals(View.VISIBLE, edit.argSeekBars[2].getVisibility());

		edit.argEdits[0].setText("Morning");
		edit.argCheckBoxes[1].setChecked(true);
		edit.argSeekBars[2].setProgress(7);
		// Ticking the condition box before both sides are filled; the saved action then carries
		// operator 1 with %HOUR on the left and 7 on the right.
		edit.findViewById(R.id.condition_checkbox).performClick();
		((android.widget.EditText) edit.findViewById(R.id.lhs_edittext)).setText("%HOUR");
		((android.widget.EditText) edit.findViewById(R.id.rhs_edittext)).setText("7");
		edit.doneButton.performClick();

		TaskAction saved = result(edit);
		assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("actionindex", -1));
		assertEquals(RUN_TASK, saved.getCode());
		assertEquals("Morning", saved.getStringArg(0).getValue());
		assertTrue(saved.getBoolArg(1).getValue());
		assertEquals(7, saved.getIntArg(2).getValue());
		assertEquals(1, saved.getOperator());
		assertEquals("%HOUR", saved.getLhs());
		assertEquals("7", saved.getRhs());
	}

	@Test
	public void storedArgumentsAreShownAgain()
	{
		TaskAction action = new TaskAction(RUN_TASK);
		action.setArgString(0, "Evening");
		action.setArgInt(2, 4);
		ActionEdit edit = start(action, 0);
		// Stored values fill the widgets on open, and the seek bar's value label mirrors its
		// progress, 4 here.
		assertEquals("Evening", edit.argEdits[0].getText().toString());
		assertEquals(4, edit.argSeekBars[2].getProgress());
		assertEquals("4", edit.argValueLabels[2].getText().toString());
	}

	@Test
	public void emptyRequiredArgumentIsRefusedWithItsMarker()
	{
		ActionEdit edit = start(new TaskAction(RUN_TASK), 0);
		// Clearing the required task name makes done refuse: the editor stays open and the toast
		// carries the marker checked below.
		edit.argEdits[0].setText("");
		edit.doneButton.performClick();
		assertFalse(edit.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("620"));
	}

	@Test
	public void conditionNeedsAVariableOnTheLeft()
	{
		ActionEdit edit = start(new TaskAction(RUN_TASK), 0);
		edit.argEdits[0].setText("Morning");
		edit.findViewById(R.id.condition_checkbox).performClick();
		((android.widget.EditText) edit.findViewById(R.id.lhs_edittext)).setText("HOUR");
		edit.doneButton.performClick();
		assertFalse(edit.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("1496"));
	}

	@Test
	public void variablePickerOffersTheCallersNamesThenTheBuiltIns()
	{
		// One caller name, %mine, is passed as dvn; it becomes the picker's single fixed item
		// ahead of the built-in variables.
		ActionEdit edit = start(new TaskAction(RUN_TASK), 0, ExecMode.None, new ArrayList<String>(Arrays.asList("%mine")));
		// The field gets focus first, as a tap on it would give, so the picked name lands in
		// argument 0.
		edit.argEdits[0].requestFocus();
		edit.argVarButtons[0].performClick();
		RadioDialog picker = (RadioDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, picker.getFixedItems().size());
		// Position 0 is the fixed caller name; idling lets the pick reach the edit field.
		picker.listView.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("%mine", edit.argEdits[0].getText().toString());

		// Emptying the field makes the second pick the field's whole text, so it compares directly
		// with the built-in name.
		edit.argEdits[0].setText("");
		edit.argVarButtons[0].performClick();
		picker = (RadioDialog) ShadowDialog.getLatestDialog();
		// the first built-in variable, after the one fixed name
		picker.listView.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(VariableUtil.nameForIndex(0), edit.argEdits[0].getText().toString());
	}

	@Test
	public void runModeHidesTheConditionAndHandsTheActionToTheRunner()
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "hello");
		// In UI run mode the condition and label sections are hidden, and done finishes by
		// starting ExecuteService instead of returning the action.
		ActionEdit edit = start(flash, 0, ExecMode.UI, null);
		assertEquals(View.GONE, edit.findViewById(R.id.condition_layout).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.label_layout).getVisibility());
		edit.doneButton.performClick();
		assertTrue(edit.isFinishing());
		// The started service is read off the application shadow; no result intent is checked in
		// this mode.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		assertEquals(ExecuteService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void playRingtoneOffersTheStreamsAndItsTypePicksOne()
	{
		ActionEdit edit = start(new TaskAction(192), 0);
		// Argument 2 is the stream spinner with six choices; its position is compared with an
		// AudioManager stream constant below, so spinner positions and stream constants line up.
		assertEquals(6, edit.argSpinners[2].getCount());
		// type position 1 is a notification sound (ActionSpecs.getRingtoneType), played on
		// AudioManager.STREAM_NOTIFICATION
		edit.argSpinners[0].setSelection(1);
		// Idling lets the type spinner's selection listener run and move the stream spinner.
		ShadowLooper.idleMainLooper();
		assertEquals(android.media.AudioManager.STREAM_NOTIFICATION, edit.argSpinners[2].getSelectedItemPosition());
	}

	@Test
	public void appActionWithNoAppYetSurvivesRecreationAndIsRefusedOnDone()
	{
		// Launch App (20) before an app is picked, packed as a rotation packs it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
		// There is no actioncode extra here, since the test looks only at the refusal and not at a
		// returned index.
		intent.putExtra("raf", ExecMode.None.toString());
		intent.putExtra("aci", new TaskAction(20).createTab(0).toBundle());
		ActivityController<ActionEdit> c = Robolectric.buildActivity(ActionEdit.class, intent).setup();
		// recreate() tears the activity down and builds it again through the saved-state path, so
		// the screen has to rebuild Launch App from what it saved.
		c.recreate();
		ActionEdit edit = c.get();
		// The app argument's icon row is still shown after re-creation even though no app is set,
		// and done then refuses with the marker checked below.
		assertEquals(View.VISIBLE, edit.argIconLayouts[0].getVisibility());
		edit.doneButton.performClick();
		assertFalse(edit.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("788"));
	}

	@Test
	public void menuListBuilderAddsItemsThatAreSavedWithTheAction()
	{
		ActionEdit edit = start(new TaskAction(551), 0);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.list_builder_layout).getVisibility());
		// Counted first because the builder may already hold items; the test checks only the two
		// it adds.
		int before = edit.listBuilder.getAdapter().getCount();
		edit.findViewById(R.id.button_new).performClick();
		edit.findViewById(R.id.button_new).performClick();
		assertEquals(before + 2, edit.listBuilder.getAdapter().getCount());
		assertEquals(View.VISIBLE, edit.listBuilder.getVisibility());
		// The saved action's extra items are the list builder's entries, before plus two.
		edit.doneButton.performClick();
		assertEquals(before + 2, result(edit).getExtraItems().size());
	}

	@Test
	public void withNoActionThePickerOpensAndItsPickIsEdited()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
		intent.putExtra("raf", ExecMode.None.toString());
		// -9999 with no aci extra means nothing to edit, so the action picker opens at once and
		// done stays disabled until a pick.
		intent.putExtra("actioncode", -9999);
		ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
		ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		assertFalse(edit.doneButton.isEnabled());

		// as a tap on Flash in the picker's action list does
		picker.setSelected(548);
		// Dismissing after setSelected hands the pick to the editor, which after idling shows
		// Flash's text argument and enables done.
		picker.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(548, edit.action.getCode());
		assertTrue(edit.doneButton.isEnabled());
		assertEquals(View.VISIBLE, edit.argEdits[0].getVisibility());
		edit.argEdits[0].setText("hi");
		edit.doneButton.performClick();
		assertEquals("hi", result(edit).getStringArg(0).getValue());
		// The index passed as actioncode, -9999 here, comes back as actionindex even though the
		// action came from the picker.
		assertEquals(-9999, shadowOf(edit).getResultIntent().getIntExtra("actionindex", 0));
	}

	@Test
	public void cancellingThePickerKeepsTheActionAndItsArguments()
	{
		TaskAction flash = new TaskAction(548);
		flash.setArgString(0, "keep me");
		ActionEdit edit = start(flash, 0);
		// The name button reopens the action picker over an action that already exists.
		edit.nameButton.performClick();
		// Cancelling instead of picking must leave the action and its typed argument as they were.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("keep me", edit.argEdits[0].getText().toString());
		edit.doneButton.performClick();
		assertEquals("keep me", result(edit).getStringArg(0).getValue());
	}

	@Test
	public void cancellingThePickerWithNoActionYetClosesTheEditor()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
		intent.putExtra("raf", ExecMode.None.toString());
		intent.putExtra("actioncode", -9999);
		ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
		// With no action to fall back to, cancelling the picker ends the editor with
		// RESULT_CANCELED.
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
	}
}
