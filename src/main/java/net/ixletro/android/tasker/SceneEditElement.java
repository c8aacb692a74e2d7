/*
 * Edits one scene element in its own screen and hands it back packed. onCreate unpacks the element
 * from the intent and builds a tab strip with two tabs, or three for list elements. showTab
 * rebuilds the shown tab's rows each time from the element's current values, and every widget
 * listener writes straight into editedElement. Tab changes come from the strip's listener or from
 * swipes over the content, and both go through changeTab. A list item's action goes out to the
 * action editor and comes back through onActivityResult, which uses actionIndex to find the row it
 * belongs to. Done runs validate and returns RESULT_OK with the packed element only when it
 * passes.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The element editor, opened by the scene editor for one element (packed in the extra "el").
 * Its tabs: the element's parameters (name, text, colours, sizes, ...), and its events, each of
 * which can be bound to a task. A doodle element also gets its drawing. Done checks the name and
 * hands the element back packed.
 */
public class SceneEditElement extends Activity
{
	private static final String TAG = "SceneEditElement";

	/**
	 * The same key carries the element in from the scene editor and back out on done.
	 */
	public static final String EXTRA_ELEMENT = "el";
	public static final String EXTRA_SCENE_NAME = "sc";
	/**
	 * The names of the scene's other elements, which this one may not take.
	 */
	public static final String EXTRA_OTHER_NAMES = "on";

	static final int TAB_PROPERTIES = 0;
	static final int TAB_EVENTS = 1;
	static final int TAB_ITEMS = 2;

	/**
	 * Request codes: an item's icon (ImageSelect), an item's action (ActionEdit).
	 */
	static final int REQUEST_ITEM_ICON = 4;
	static final int REQUEST_ITEM_ACTION = 5;

	/**
	 * Delayed action: draw the current tab afresh (after a change that enables other parameters).
	 */
	static final int MSG_REDRAW_TAB = 1;

	/**
	 * String ids of the name faults: no name; the name is taken in the scene.
	 */
	private static final int ERROR_NO_NAME = 254;
	private static final int ERROR_NAME_TAKEN = 155;

	/**
	 * Swipes longer than this (px) move to the next or previous tab.
	 */
	private static final int SWIPE_MIN = 120;

	/**
	 * Unpacked from the extra; the tabs' widgets change it in place and done packs it again.
	 */
	TaskElement editedElement;
	private String sceneName;

	private TabStrip tabs;
	private LinearLayout content;
	private View scroll;
	private View itemsPane;
	ListView itemList;
	int currentTab = TAB_PROPERTIES;
	/**
	 * Below 0 when no press is under way, so an ACTION_UP without a matching ACTION_DOWN is not
	 * taken as a swipe.
	 */
	private float downX = -1;

	private SceneEditElementHandler redrawHandler;

	/**
	 * The list row last acted on (list elements).
	 */
	int actionIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String packed = getIntent().getStringExtra(EXTRA_ELEMENT);
		editedElement = (packed == null) ? null : TaskElement.fromPacked(new ActionDataReader(packed));
		// If the extra is missing or does not unpack there is nothing to edit, so the screen
		// closes before any view is built.
		if (editedElement == null)
		{
			Logger.warn(TAG, "no element");
			finish();
			return;
		}
		sceneName = getIntent().getStringExtra(EXTRA_SCENE_NAME);
		redrawHandler = new SceneEditElementHandler(this, MSG_REDRAW_TAB);

		setContentView(R.layout.sceneeditelement);
		setTitle(editedElement.getTypeLabel(this));
		content = (LinearLayout) findViewById(R.id.tab_content);
		scroll = findViewById(R.id.tab_scroll);
		scroll.setOnTouchListener(new SceneEditElementTouchListener(this));
		itemsPane = findViewById(R.id.items_pane);
		itemList = (ListView) findViewById(R.id.item_list);

		tabs = new TabStrip(this, (LinearLayout) findViewById(R.id.element_tabs), 0, 0);
		tabs.loadStateDrawables(TaskerUtils.getMainPrefs(this), false, TaskerUtils.isInLandscape(this));
		// List elements get a third tab for their items; the number of names here sets
		// tabs.getTabCount, which bounds changeTab.
		String[] tabNames = editedElement.isList()
				? new String[] { getString(R.string.scene_element_tab_properties), getString(R.string.scene_element_tab_events),
						getString(R.string.scene_element_tab_items) }
				: new String[] { getString(R.string.scene_element_tab_properties), getString(R.string.scene_element_tab_events) };
		for (int i = 0; i < tabNames.length; i++)
		{
			tabs.addTabView(this);
			tabs.setTabText(i, tabNames[i]);
			tabs.hideIcon(i);
		}
		tabs.setCurrentTab(currentTab);
		tabs.setListener(new SceneEditElementGestureListener(this));

		findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				done();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		View paint = findViewById(R.id.button_paint);
		// Only a doodle element has a drawing to paint; for every other type the button is removed
		// from the layout.
		if (editedElement.isType(ElementType.DOODLE))
			paint.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new PaintDialog(SceneEditElement.this, (DoodleElement) editedElement).show();
				}
			});
		else
			paint.setVisibility(View.GONE);

		if (editedElement.isList())
		{
			final ListElement list = editedElement.asList();
			SelectionAdapter adapter = list.createAdapter(this, null, DisplayMode.Build, "edit");
			adapter.setItemClickListener(new SceneEditElementActionListener(this));
			itemList.setAdapter(adapter);
			findViewById(R.id.button_item_add).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditText label = (EditText) findViewById(R.id.item_new);
					String text = label.getText().toString().trim();
					// Blank or all-space labels add no item; after an add the field is cleared for
					// the next label.
					if (text.length() > 0)
					{
						list.addItem(text, null, null);
						list.notifyAdapterChanged();
						label.setText("");
					}
				}
			});
		}

		showTab(currentTab);
	}

	/**
	 * A tab strip tap or a swipe: shows tab newIndex. True when it exists.
	 */
	boolean changeTab(int currentIndex, int newIndex)
	{
		// currentIndex is not used; a newIndex outside the strip's tabs leaves the shown tab as it
		// is.
		if (newIndex < 0 || newIndex >= tabs.getTabCount())
			return false;
		showTab(newIndex);
		return true;
	}

	/**
	 * A horizontal swipe over the tab's contents moves to the tab on that side.
	 */
	boolean handleTouch(MotionEvent me)
	{
		switch (me.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = me.getX();
				break;
			case MotionEvent.ACTION_UP:
				// Example: with downX at 300 and the finger lifted at 150, dx is -150, past
				// SWIPE_MIN, so a leftward swipe targets currentTab + 1 and a rightward one
				// targets the tab before.
				if (downX >= 0)
				{
					float dx = me.getX() - downX;
					downX = -1;
					if (Math.abs(dx) > SWIPE_MIN)
					{
						int target = currentTab + (dx < 0 ? 1 : -1);
						// At the first or last tab changeTab refuses, and the swipe is reported as
						// not handled.
						if (changeTab(currentTab, target))
						{
							tabs.setCurrentTab(target);
							return true;
						}
					}
				}
				break;
		}
		return false;
	}

	void runDelayedAction(int what)
	{
		if (what == MSG_REDRAW_TAB)
			showTab(currentTab);
	}

	private void redrawLater()
	{
		// Dropping any queued message before sending keeps at most one pending, so several changes
		// in a row leave a single message.
		redrawHandler.removeMessages(0);
		redrawHandler.sendEmptyMessage(0);
	}

	void showTab(int index)
	{
		currentTab = index;
		// Rows are built anew on every call, so the tab always shows the values the element holds
		// now.
		content.removeAllViews();
		// The items tab uses its own pane with the list view; the other two tabs share the scroll
		// view and its content layout.
		scroll.setVisibility(index == TAB_ITEMS ? View.GONE : View.VISIBLE);
		itemsPane.setVisibility(index == TAB_ITEMS ? View.VISIBLE : View.GONE);
		if (index == TAB_PROPERTIES)
			addParamRows();
		else if (index == TAB_EVENTS)
			addEventRows();
	}

	private TextView label(String text)
	{
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setPadding(0, TaskerUtils.scaleToDensity(8), 0, 0);
		content.addView(tv);
		return tv;
	}

	/**
	 * One row per public parameter: text and numbers as text fields, choices as spinners, on/off
	 * as check boxes.
	 */
	private void addParamRows()
	{
		final TaskElement e = editedElement;
		Resources res = getResources();
		for (int i = 0; i < e.getArgCount(); i++)
		{
			final int ci = i;
			int type = e.getArgType(ci);
			// Type 0 is a number, shown as a spinner when the element gives choices for it and it
			// is not a common parameter, and otherwise as a signed number field.
			if (type == 0)
			{
				label(e.getParamLabel(res, ci));
				String[] options = e.getParamOptions(res, ci);
				if (options != null && !e.isCommonParam(ci))
				{
					Spinner sp = new Spinner(this);
					sp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, options));
					int v = e.getParamValue(ci);
					if (v >= 0 && v < options.length)
						sp.setSelection(v, false);
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
						{
							// A spinner reports its first selection once it is laid out; comparing
							// with the stored value keeps that report, and the spinners of each
							// redrawn tab, from setting the value again and queuing redraw after
							// redraw.
							if (e.getParamValue(ci) != position)
							{
								e.setValue(ci, position);
								redrawLater();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});
					sp.setTag(ci);
					content.addView(sp);
				}
				else
				{
					EditText et = new EditText(this);
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
					et.setText(String.valueOf(e.getParamValue(ci)));
					et.setTag(ci);
					et.addTextChangedListener(new Watcher()
					{
						@Override
						public void afterTextChanged(Editable s)
						{
							try
							{
								// Text that is not a whole number, such as "-" or "" while typing,
								// throws here and leaves the last parsed value in place.
								e.setValue(ci, Integer.parseInt(s.toString().trim()));
							}
							catch (NumberFormatException ex)
							{
								// left as it was until the text is a number
							}
						}
					});
					content.addView(et);
				}
			}
			else if (type == 1)
			{
				// Type 1 is text, stored on every keystroke; type 3 is an on/off flag shown as a
				// check box with its label built in.
				label(e.getParamLabel(res, ci));
				EditText et = new EditText(this);
				et.setText(e.getNameAt(ci));
				et.setTag(ci);
				et.addTextChangedListener(new Watcher()
				{
					@Override
					public void afterTextChanged(Editable s)
					{
						e.setStringAt(ci, s.toString());
					}
				});
				content.addView(et);
			}
			else if (type == 3)
			{
				CheckBox cb = new CheckBox(this);
				cb.setText(e.getParamLabel(res, ci));
				cb.setChecked(e.isParamEnabled(ci));
				cb.setTag(ci);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton b, boolean checked)
					{
						e.setParamFlag(ci, checked);
					}
				});
				content.addView(cb);
			}
			// images and scenes are chosen in their own pickers
		}
	}

	/**
	 * One row per event of the element: the task it runs, or none.
	 */
	private void addEventRows()
	{
		final TaskElement e = editedElement;
		Resources res = getResources();
		final List taskNames = TaskerData.getEditData(this).getNames();
		final List<String> choices = new ArrayList<String>();
		// Entry 0 stands for no task, so task names start at position 1, and a position is mapped
		// back to its task by name, not by index.
		choices.add(getString(R.string.scene_element_no_task));
		for (Object n : taskNames)
			choices.add((String) n);
		int[] labelIds = e.getFieldIdsAll();
		for (int i = 0; i < e.getEventCount(); i++)
		{
			final int ei = i;
			// When the element has fewer label ids than events, the event's enum name serves as
			// its label.
			label(i < labelIds.length ? ResourceUtils.getString(res, labelIds[i], new Object[0]) : e.getEvents()[i].name());
			Spinner sp = new Spinner(this);
			sp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices));
			sp.setTag(e.getEvents()[ei]);
			int sel = 0;
			if (e.isTaskSet(ei))
			{
				Task t = TaskerData.getEditData(this).getById(e.getTaskIdAt(ei));
				if (t != null && t.getName() != null)
					sel = Math.max(0, choices.indexOf(t.getName()));
			}
			sp.setSelection(sel, false);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// -1 unbinds the event; it is chosen for position 0 and for a name that no
					// task has any more.
					int taskId = -1;
					if (position > 0)
					{
						Task t = TaskerData.getEditData(SceneEditElement.this).findByName(choices.get(position));
						if (t != null)
							taskId = t.getId();
					}
					e.setTaskAt(ei, taskId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
			content.addView(sp);
		}
	}

	/**
	 * Opens the action editor on a list item's action (null: a new one).
	 */
	void editItemAction(int index, TaskAction action)
	{
		// Kept for onActivityResult, which puts the returned action into this row.
		actionIndex = index;
		Intent intent = new Intent(this, ActionEdit.class);
		intent.putExtra("raf", ExecMode.None.toString());
		intent.putExtra("actioncode", index);
		intent.putExtra("noa", 1);
		if (action != null)
			intent.putExtra("aci", action.createTab(0).toBundle());
		startActivityForResult(intent, REQUEST_ITEM_ACTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, no chosen row or a non-list element leaves the element unchanged.
		if (resultCode != RESULT_OK || actionIndex < 0 || !editedElement.isList())
			return;
		ListElement list = editedElement.asList();
		if (requestCode == REQUEST_ITEM_ACTION)
		{
			// If the result carries no action bundle nothing is set, but the adapter is still told
			// to redraw.
			Bundle b = (data == null) ? null : data.getBundleExtra("actisss");
			if (b != null)
				list.setItemFromAction(TaskerData.getEditData(this), getPackageManager(), actionIndex,
						new TaskAction(new ActionDataReader(b)));
		}
		else if (requestCode == REQUEST_ITEM_ICON)
		{
			ImageArgIcon icon = ImageSelect.getResultIcon(data);
			if (icon != null)
				list.getItem(actionIndex).setIcon(icon);
		}
		list.notifyAdapterChanged();
	}

	/**
	 * The element's name must be there and not name another element of the scene.
	 */
	ValidationError validate()
	{
		String name = editedElement.getFirstName();
		String typeName = editedElement.getTypeLabel(this);
		// Example: a name of only spaces trims to length 0 and gives ERROR_NO_NAME with the type
		// label as its first argument.
		if (name == null || name.trim().length() == 0)
			return new ValidationError(ERROR_NO_NAME, new String[] { typeName, "" });
		List<String> others = getIntent().getStringArrayListExtra(EXTRA_OTHER_NAMES);
		// The list holds only the other elements' names, so keeping the element's own name passes;
		// the match is exact and case-sensitive.
		if (others != null && others.contains(name))
			return new ValidationError(ERROR_NAME_TAKEN, new String[] { typeName, name });
		return null;
	}

	void done()
	{
		ValidationError ve = validate();
		if (ve != null)
		{
			// On a fault the editor stays open with the element as edited, so nothing typed is
			// lost.
			ve.show(this);
			return;
		}
		// The element is packed the same way as the extra that onCreate reads.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ELEMENT, editedElement.createTab(0).serialize(0)));
		finish();
	}

	/**
	 * A text watcher that only needs the text after a change.
	 */
	private abstract static class Watcher implements TextWatcher
	{
		/**
		 * Neither of these callbacks does anything, so subclasses override only afterTextChanged.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}
