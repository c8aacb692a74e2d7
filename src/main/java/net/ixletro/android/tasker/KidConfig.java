package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The app-factory screen: edits the settings of the child app made from one project (the
 * project's extras, a ConfigItem). The fixed fields are the app name, package and version, five
 * options, the task run at launch (dialog 15) and the lowest Android version (dialog 21); the free
 * lines give further settings as name=value; the rows, shown while option 4 is on, list the extra
 * permissions. Saving refuses a line that is not name=value and asks before saving a repeated name.
 */
public class KidConfig extends Activity
{
	/** Intent extra: index of the project in the store. */
	public static final String EXTRA_PROJECT = "prj";

	static final int DIALOG_LAUNCH_TASK = 15;
	static final int DIALOG_MIN_SDK = 21;

	/** Names of the fixed fields in the ConfigItem, in textViews order from 1. */
	static final String[] FIELD_NAMES = { "appName", "package", "version" };
	/** Names of the options in the ConfigItem, in checkBoxes order. */
	static final String[] OPTION_NAMES = { "notification", "exitWhenDone", "startAtBoot", "keepRunning", "permissions" };
	static final String NAME_LAUNCH_TASK = "launchTask";
	static final String NAME_MIN_SDK = "minSdk";
	/** Key prefix of the permission rows: p0, p1, ... */
	static final String ROW_KIND = "p";

	private static final String[] MIN_SDKS = { "21", "23", "26", "28", "29", "30", "31", "33", "34" };
	private static final Pattern LINE = Pattern.compile("([A-Za-z_][A-Za-z0-9_.]*)\\s*=(.*)");

	ViewGroup rowContainer;
	EditText[] textViews = new EditText[4];
	CheckBox[] checkBoxes = new CheckBox[5];

	private TaskerData data;
	private Project project;
	private int projectIndex;
	private String launchTask = "";
	private String minSdk = MIN_SDKS[0];
	private Button launchTaskButton;
	private Button minSdkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kid_config);
		data = TaskerData.getEditData(this);
		projectIndex = getIntent().getIntExtra(EXTRA_PROJECT, 0);
		if (projectIndex >= data.getProjectCount())
			projectIndex = 0;
		project = data.getProject(projectIndex);
		setTitle(getString(R.string.kid_config_title, project.getName()));

		rowContainer = (ViewGroup) findViewById(R.id.kid_rows);
		textViews[0] = (EditText) findViewById(R.id.kid_lines);
		textViews[1] = (EditText) findViewById(R.id.kid_app_name);
		textViews[2] = (EditText) findViewById(R.id.kid_package);
		textViews[3] = (EditText) findViewById(R.id.kid_version);
		int[] boxIds = { R.id.kid_option0, R.id.kid_option1, R.id.kid_option2, R.id.kid_option3, R.id.kid_option4 };
		for (int i = 0; i < boxIds.length; i++)
			checkBoxes[i] = (CheckBox) findViewById(boxIds[i]);
		checkBoxes[4].setOnClickListener(new ToggleClickListener(this));

		launchTaskButton = (Button) findViewById(R.id.kid_launch_task);
		launchTaskButton.setOnClickListener(new ShowDialog15ClickListener(this));
		minSdkButton = (Button) findViewById(R.id.kid_min_sdk);
		minSdkButton.setOnClickListener(new ShowDialog21ClickListener(this));
		findViewById(R.id.kid_lines_help).setOnClickListener(new ConfigValueClickListener(this, R.string.kid_lines_label, R.string.kid_lines_help));
		findViewById(R.id.kid_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkAndSave();
			}
		});
		findViewById(R.id.kid_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		showConfig(project.getExtras());
	}

	private void showConfig(ConfigItem item)
	{
		LayoutInflater inflater = getLayoutInflater();
		StringBuilder lines = new StringBuilder();
		if (item != null)
		{
			for (String name : item.getNames())
			{
				String value = item.get(name);
				int field = TaskerUtils.indexOfString(name, FIELD_NAMES);
				int option = TaskerUtils.indexOfString(name, OPTION_NAMES);
				if (field != -1)
					textViews[field + 1].setText(value);
				else if (option != -1)
					checkBoxes[option].setChecked(Boolean.parseBoolean(value));
				else if (name.equals(NAME_LAUNCH_TASK))
					launchTask = value;
				else if (name.equals(NAME_MIN_SDK))
					minSdk = value;
				else if (name.matches(ROW_KIND + "\\d+"))
					addRow(inflater, ROW_KIND, value, rowContainer.getChildCount());
				else
					lines.append(name).append('=').append(value).append('\n');
			}
		}
		textViews[0].setText(lines.toString());
		if (rowContainer.getChildCount() == 0)
			addRow(inflater, ROW_KIND, "", 0);
		setRowsEnabled(checkBoxes[4].isChecked());
		showButtons();
	}

	private void showButtons()
	{
		launchTaskButton.setText(launchTask.length() == 0 ? getString(R.string.kid_launch_task_none) : launchTask);
		minSdkButton.setText(getString(R.string.kid_min_sdk_label, minSdk));
	}

	/**
	 * Adds a row of the given kind holding value at index of the row container, with buttons that
	 * add a new row above it and remove it.
	 */
	void addRow(LayoutInflater inflater, String kind, String value, int index)
	{
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.kid_config_row, rowContainer, false);
		row.setTag(kind);
		((EditText) row.findViewById(R.id.kid_row_value)).setText(value);
		row.findViewById(R.id.kid_row_add).setOnClickListener(new AddViewClickListener(this, row, inflater));
		row.findViewById(R.id.kid_row_remove).setOnClickListener(new RemoveViewClickListener(this, row));
		rowContainer.addView(row, index);
	}

	/**
	 * The permission rows are shown while option 4 is on.
	 */
	void setRowsEnabled(boolean enabled)
	{
		rowContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads the screen into a ConfigItem. A line that is not blank, not a comment (#) and not
	 * name=value is refused: its line is selected and an error shown. A name given twice asks
	 * whether to save anyway (the later line wins); otherwise the config is saved.
	 */
	void checkAndSave()
	{
		ConfigItem item = new ConfigItem(-1);
		for (int i = 1; i < textViews.length; i++)
			item.put(FIELD_NAMES[i - 1], textViews[i].getText().toString().trim());
		for (int i = 0; i < checkBoxes.length; i++)
			item.put(OPTION_NAMES[i], String.valueOf(checkBoxes[i].isChecked()));
		item.put(NAME_LAUNCH_TASK, launchTask);
		item.put(NAME_MIN_SDK, minSdk);
		int rowNo = 0;
		for (int i = 0; i < rowContainer.getChildCount(); i++)
		{
			View row = rowContainer.getChildAt(i);
			String value = ((EditText) row.findViewById(R.id.kid_row_value)).getText().toString().trim();
			if (value.length() > 0)
				item.put(row.getTag() + String.valueOf(rowNo++), value);
		}

		Set<String> reserved = new HashSet<String>(item.getNames());
		ConfigItem repeated = null;
		String repeatedName = null;
		String[] lines = textViews[0].getText().toString().split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			java.util.regex.Matcher m = LINE.matcher(line);
			if (!m.matches() || reserved.contains(m.group(1)) || m.group(1).matches(ROW_KIND + "\\d+"))
			{
				TaskerUtils.selectLine(textViews[0], i + 1);
				TaskerUtils.showErrorRes(this, R.string.kid_error_bad_line, i + 1);
				return;
			}
			String name = m.group(1);
			if (item.get(name) != null && repeated == null)
			{
				repeated = new ConfigItem(i + 1);
				repeatedName = name;
			}
			item.put(name, m.group(2).trim());
		}

		if (repeated == null)
		{
			saveConfig(item);
			finish();
		}
		else
		{
			SelectionDialog dialog = new SelectionDialog(this);
			dialog.setSelectionWithText(repeated.getLineNumber(),
				getString(R.string.kid_confirm_repeated, repeated.getLineNumber(), repeatedName));
			dialog.setOnDismissListener(new ConfigDismissListener(this, item, repeated));
			dialog.show();
		}
	}

	/**
	 * Keeps item as the project's extras and writes the store.
	 */
	void saveConfig(ConfigItem item)
	{
		project.setExtras(item);
		data.markDirty();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		final RadioDialog dialog;
		if (id == DIALOG_LAUNCH_TASK)
		{
			dialog = new RadioDialog(this, R.string.kid_launch_task_title);
			List tasks = data.listByTypeAndSource(projectIndex, AlphaMode.Alpha);
			String[] names = new String[tasks.size() + 1];
			names[0] = getString(R.string.kid_launch_task_none);
			for (int i = 1; i < names.length; i++)
				names[i] = ((Task) tasks.get(i - 1)).getName();
			dialog.setItems(names);
		}
		else if (id == DIALOG_MIN_SDK)
		{
			dialog = new RadioDialog(this, R.string.kid_min_sdk_title);
			dialog.setItems(MIN_SDKS);
		}
		else
			return null;

		final int dialogId = id;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				int index = dialog.getSelectedIndex();
				if (index != -1)
				{
					if (dialogId == DIALOG_MIN_SDK)
						minSdk = dialog.getSelectedItem();
					else
						launchTask = index == 0 ? "" : dialog.getSelectedItem();
					showButtons();
				}
				removeDialog(dialogId);
			}
		});
		return dialog;
	}
}
