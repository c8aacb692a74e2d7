package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the run log screen: the log's entries of the wanted kinds whose text holds the
 * filter, oldest first. A row shows the time and kind, coloured by kind, over the text.
 */
final class RunLogAdapter extends BaseAdapter
{
	private static final int[] KIND_COLOURS = { R.color.runlog_profile, R.color.runlog_task, R.color.runlog_action };

	private final Context context;
	private final LayoutInflater inflater;
	private List<RunLogEntry> all = new ArrayList<RunLogEntry>();
	private final List<RunLogEntry> shown = new ArrayList<RunLogEntry>();
	private final boolean[] wanted = { true, true, true };
	private String filter = "";

	RunLogAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The whole log to show from, filtered at once.
	 */
	void setEntries(List<RunLogEntry> entries)
	{
		all = entries;
		apply();
	}

	/**
	 * Shows or hides the entries of kind; refresh: filter at once.
	 */
	void setWantEntry(EntryKind kind, boolean want, boolean refresh)
	{
		wanted[kind.ordinal()] = want;
		if (refresh)
			apply();
	}

	/**
	 * Shows only the entries holding text (all for an empty text); refresh: filter at once.
	 */
	void setFilter(String text, boolean refresh)
	{
		filter = text.trim();
		if (refresh)
			apply();
	}

	private void apply()
	{
		shown.clear();
		for (RunLogEntry e : all)
			if (wanted[e.kind.ordinal()] && (filter.length() == 0 || e.matches(filter)))
				shown.add(e);
		notifyDataSetChanged();
	}

	RunLogEntry getEntry(int position)
	{
		return shown.get(position);
	}

	public int getCount()
	{
		return shown.size();
	}

	public Object getItem(int position)
	{
		return shown.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = (convertView != null) ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		RunLogEntry e = shown.get(position);
		TextView head = (TextView) row.findViewById(android.R.id.text1);
		head.setText(e.getTimeText() + "  " + e.kind);
		head.setTextColor(context.getResources().getColor(KIND_COLOURS[e.kind.ordinal()]));
		((TextView) row.findViewById(android.R.id.text2)).setText(e.text);
		return row;
	}
}
