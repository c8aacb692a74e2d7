package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The run log: what the monitor and the runner did, profile by profile, task by task and action
 * by action (add). The screen lists the entries of the kinds ticked in its three boxes that hold
 * the filter text; with live ticked the list follows new entries as they come. Tapping an entry
 * shows it in full below the list. The choices are kept in the main prefs.
 */
public class RunLog extends Activity
{
	/** the most entries kept; older ones go */
	private static final int MAX_ENTRIES = 500;

	/** pref keys of the three kind boxes, by EntryKind ordinal */
	static final String[] prefKeys = { "lkp", "lkt", "lka" };

	private static final List<RunLogEntry> log = new ArrayList<RunLogEntry>();
	private static Handler listener = null;

	CheckBox[] checkBoxes;
	RunLogAdapter entries;
	SharedPreferences prefs;

	private CheckBox live;
	private ListView list;
	private TextView detail;
	private RunLogHandler handler;

	/**
	 * Adds an entry now; an open run log hears of it.
	 */
	public static void add(EntryKind kind, String text)
	{
		synchronized (log)
		{
			log.add(new RunLogEntry(System.currentTimeMillis(), kind, text));
			if (log.size() > MAX_ENTRIES)
				log.remove(0);
			if (listener != null)
				listener.sendEmptyMessage(0);
		}
	}

	/**
	 * A copy of the entries, oldest first.
	 */
	static List<RunLogEntry> getEntries()
	{
		synchronized (log)
		{
			return new ArrayList<RunLogEntry>(log);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runlog);
		prefs = TaskerUtils.getMainPrefs(this);
		entries = new RunLogAdapter(this);
		handler = new RunLogHandler(this);

		int[] boxIds = { R.id.runlog_profile, R.id.runlog_task, R.id.runlog_action };
		checkBoxes = new CheckBox[boxIds.length];
		for (int i = 0; i < boxIds.length; i++)
		{
			checkBoxes[i] = (CheckBox) findViewById(boxIds[i]);
			boolean want = prefs.getBoolean(prefKeys[i], true);
			checkBoxes[i].setChecked(want);
			checkBoxes[i].setOnClickListener(new RunLogEntryToggle(this, i));
			entries.setWantEntry(EntryKind.values()[i], want, false);
		}

		live = (CheckBox) findViewById(R.id.runlog_live);
		live.setChecked(prefs.getBoolean("lpa", true));
		live.setOnCheckedChangeListener(new RunLogPrefListener(this));

		((EditText) findViewById(R.id.runlog_filter)).addTextChangedListener(new RunLogFilterWatcher(this));

		list = (ListView) findViewById(R.id.runlog_list);
		list.setAdapter(entries);
		list.setOnItemClickListener(new RunLogItemClickListener(this));

		detail = (TextView) findViewById(R.id.runlog_detail);
		findViewById(R.id.runlog_close).setOnClickListener(new RunLogCloseListener(this));

		applyFilter();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		synchronized (log)
		{
			listener = handler;
		}
		refresh();
	}

	@Override
	protected void onPause()
	{
		synchronized (log)
		{
			if (listener == handler)
				listener = null;
		}
		super.onPause();
	}

	/**
	 * A new entry came: the list takes it when live is ticked.
	 */
	void refresh()
	{
		if (live.isChecked())
			applyFilter();
	}

	/**
	 * Shows the log as it is now through the kinds and the filter, newest entry in view.
	 */
	void applyFilter()
	{
		entries.setEntries(getEntries());
		if (entries.getCount() > 0)
			list.setSelection(entries.getCount() - 1);
	}

	static void selectEntry(RunLog log, int position)
	{
		log.detail.setText(log.entries.getEntry(position).getFullText());
	}
}
