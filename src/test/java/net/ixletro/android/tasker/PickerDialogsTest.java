/*
 * Opens each picker and dialog on a bare activity and drives it with item clicks, key events and
 * button clicks, then checks what it reports. The three pickers share one pattern on their
 * codeGrid: the first adapter lists groups or categories, a click on one swaps in its entries,
 * back swaps the groups in again, and a click on an entry records it and closes the dialog.
 * ActionSpecs is loaded before each test so the pickers and the counts the tests compare with read
 * the same names and groups.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

/**
 * The pickers (actions: groups then actions; states and events: categories then entries) and the
 * list, text and file dialogs, used the way their callers and users use them.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest
{
	/**
	 * Gives the file dialog test a fresh folder tree, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionSpecs.loadNames(activity);
		ActionSpecs.initGroups(activity);
	}

	/**
	 * Entries are found by item id, here an action code, because their positions depend on the
	 * group's order; -1 when no entry has the id.
	 */
	private static int positionOf(ListAdapter adapter, long id)
	{
		for (int pos = 0; pos < adapter.getCount(); pos++)
			if (adapter.getItemId(pos) == id)
				return pos;
		return -1;
	}

	@Test
	public void actionPickerShowsGroupsThenTheGroupsActions()
	{
		ActionPickerDialog picker = new ActionPickerDialog(activity);
		picker.show();
		assertEquals(ActionSpecs.getGroupCount(), picker.codeGrid.getAdapter().getCount());

		int code = 548;
		// The group index is looked up from the code rather than fixed, so the test follows any
		// regrouping.
		int group = ActionSpecs.getGroupIndex(ActionSpecs.getGroup(code));
		// A null view with position and id both the group index, as a tap on that group's cell.
		picker.codeGrid.performItemClick(null, group, group);
		ListAdapter actions = picker.codeGrid.getAdapter();
		assertEquals(ActionSpecs.countActions(group, 2), actions.getCount());
		int pos = positionOf(actions, code);
		assertEquals(ActionSpecs.getActionName(code), actions.getItem(pos));
		assertNotNull(actions.getView(pos, null, picker.codeGrid));

		// back returns to the groups without a choice
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActionSpecs.getGroupCount(), picker.codeGrid.getAdapter().getCount());
		// -1 means nothing was chosen; the dialog stays open for another pick.
		assertEquals(-1, picker.getSelected());
		assertTrue(picker.isShowing());

		picker.codeGrid.performItemClick(null, group, group);
		picker.codeGrid.performItemClick(null, pos, code);
		assertEquals(code, picker.getSelected());
		assertFalse(picker.isShowing());
	}

	@Test
	public void actionPickerRefusesAnUnavailableAction()
	{
		// Availability is refreshed first; the loop then opens the group of the first unavailable
		// action it meets, skipping group code 100 and action 332, and returns after checking it.
		ActionSpecs.refreshAvailability(activity, true);
		ActionPickerDialog picker = new ActionPickerDialog(activity);
		picker.show();
		for (int g = 0; g < ActionSpecs.getGroupCount(); g++) {
			if (ActionSpecs.getGroupCode(g) == 100)
				continue;
			for (int pos = 0; pos < ActionSpecs.countActions(g, 2); pos++) {
				int code = ActionSpecs.getActionCode(g, pos, 2);
				if (ActionSpecs.isAvailable(code) || ActionSpecs.getActionCode(g, pos, 2) == 332)
					continue;
				picker.codeGrid.performItemClick(null, g, g);
				String shown = (String) ((ActionSettingsAdapter) picker.codeGrid.getAdapter()).getItem(pos);
				android.view.View row = picker.codeGrid.getAdapter().getView(pos, null, picker.codeGrid);
				// An unavailable action shows its name with a leading "*", and clicking it neither
				// selects it nor closes the picker.
				assertEquals("*" + shown, ((android.widget.TextView) row.findViewById(R.id.text)).getText().toString());
				picker.codeGrid.performItemClick(null, pos, code);
				assertEquals(-1, picker.getSelected());
				assertTrue(picker.isShowing());
				return;
			}
		}
		throw new AssertionError("no unavailable action on this device");
	}

	@Test
	public void statePickerShowsCategoriesThenStates()
	{
		ActionPickerDialog2 picker = new ActionPickerDialog2(activity);
		picker.show();
		assertEquals(TaskerStates.count(), picker.codeGrid.getAdapter().getCount());
		for (int cat = 0; cat < TaskerStates.count(); cat++) {
			for (int pos = 0; pos < TaskerStates.getGroupSize(cat); pos++) {
				int id = TaskerStates.getStateIdAt(cat, pos);
				// Only an enabled state that is not a condition is picked; the first such entry
				// ends the test.
				if (!TaskerStates.isEnabled(id) || TaskerStates.isCondition(id))
					continue;
				picker.codeGrid.performItemClick(null, cat, cat);
				assertEquals(TaskerStates.getGroupSize(cat), picker.codeGrid.getAdapter().getCount());
				picker.codeGrid.performItemClick(null, pos, id);
				assertEquals(id, picker.getSelectedId());
				assertFalse(picker.isShowing());
				return;
			}
		}
		throw new AssertionError("no enabled state");
	}

	@Test
	public void eventPickerShowsCategoriesThenEvents()
	{
		ActionSelectDialog picker = new ActionSelectDialog(activity);
		picker.show();
		// Categories are tried in order; a category with no available event is left with back so
		// the next one can be opened.
		assertEquals(EventSpecs.getMaxCategoryIndex(), picker.codeGrid.getAdapter().getCount());
		for (int cat = 0; cat < picker.codeGrid.getAdapter().getCount(); cat++) {
			picker.codeGrid.performItemClick(null, cat, cat);
			ListAdapter events = picker.codeGrid.getAdapter();
			for (int pos = 0; pos < events.getCount(); pos++) {
				// The events' item ids are their codes, so the id can be checked against
				// getSelectedId.
				int code = (int) events.getItemId(pos);
				if (!EventSpecs.isEventAvailable(code))
					continue;
				picker.codeGrid.performItemClick(null, pos, code);
				assertEquals(code, picker.getSelectedId());
				assertFalse(picker.isShowing());
				return;
			}
			picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		throw new AssertionError("no available event");
	}

	@Test
	public void radioDialogReturnsTheTappedItem()
	{
		RadioDialog d = new RadioDialog(activity, 972);
		d.setItems(Arrays.asList("alpha", "beta", "gamma"));
		d.show();
		assertEquals(ResourceUtils.getString(activity, 972), ((android.widget.TextView) d.findViewById(R.id.title)).getText().toString());
		// Tapping index 1 selects "beta" by both index and text and closes the dialog.
		d.listView.performItemClick(null, 1, 1);
		assertEquals(1, d.getSelectedIndex());
		assertEquals("beta", d.getSelectedItem());
		assertFalse(d.isShowing());
	}

	@Test
	public void textAndConfirmDialogsReportTheirButton()
	{
		TextBoxDialog text = new TextBoxDialog(activity);
		// The preset "  draft " is replaced by the typed text; getText returns the typed text
		// without its outer spaces.
		text.setText(R.string.dialog_entry_new_task, R.string.button_label_ok, R.string.button_label_no, -1, "  draft ").showInput();
		text.show();
		((EditText) text.findViewById(R.id.edittext)).setText("  Evening  ");
		text.findViewById(R.id.button_done).performClick();
		assertTrue(text.isOkPressed());
		assertEquals("Evening", text.getText());

		SelectionDialog confirm = new SelectionDialog(activity);
		confirm.setInputType(1159);
		confirm.show();
		confirm.findViewById(R.id.button_cancel).performClick();
		ShadowLooper.idleMainLooper();
		// Cancel gives -2 and the input type set earlier is returned unchanged by getSelection;
		// the result is read only after the main looper runs what the click posted.
		assertEquals(-2, confirm.getResult());
		assertEquals(1159, confirm.getSelection());
	}

	@Test
	public void fileDialogListsFoldersFirstEntersThemAndPicksAFile() throws Exception
	{
		// Builds root with a folder scripts holding run.js and a file a.txt, so the first listing
		// has one folder and one file.
		File root = folder.newFolder("root");
		File sub = new File(root, "scripts");
		assertTrue(sub.mkdir());
		File inner = new File(sub, "run.js");
		assertTrue(inner.createNewFile());
		assertTrue(new File(root, "a.txt").createNewFile());

		FileSelectDialog d = new FileSelectDialog(activity);
		d.open(0, true, false, true, root.getPath(), null);
		d.show();
		android.widget.GridView grid = (android.widget.GridView) d.findViewById(R.id.content);
		assertEquals(2, grid.getAdapter().getCount());
		// The folder is listed before the file.
		assertEquals(sub, grid.getAdapter().getItem(0));

		// Clicking the folder enters it, leaving run.js as the only entry; clicking that picks it
		// and closes the dialog.
		grid.performItemClick(null, 0, 0);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertFalse(d.isShowing());
		assertEquals(inner.getPath(), d.getSelection(true));
		assertFalse(d.isDirectory());

		// the folder picker lists no files
		FileSelectDialog dirs = new FileSelectDialog(activity);
		// Opened in mode 1, the dialog lists scripts but not a.txt.
		dirs.open(1, true, false, true, root.getPath(), null);
		grid = (android.widget.GridView) dirs.findViewById(R.id.content);
		assertEquals(1, grid.getAdapter().getCount());
	}
}
