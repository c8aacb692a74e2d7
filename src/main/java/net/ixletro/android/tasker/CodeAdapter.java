/*
 * Lists the event codes of the category at index selectedCategory, which ActionSelectDialog sets
 * directly before binding this adapter to the grid. Each position is turned into a code with
 * EventSpecs.getCategoryEventCode. Codes that are not available are still listed, with a "*"
 * before the label; the dialog refuses them on tap. Rows are recycled through a CodeViewHolder
 * kept in each view's tag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CodeAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A category index, not a category code; count, items and ids all depend on it.
	 */
	int selectedCategory;
	final ActionSelectDialog owner;

	public CodeAdapter(ActionSelectDialog owner, Context c)
	{
		super();
		this.owner = owner;
		context = c;
		inflater = LayoutInflater.from(context);
	}

	public final int getSelectedCategory()
	{
		return selectedCategory;
	}

	@Override
	public final int getCount()
	{
		return EventSpecs.getCategoryEventCount(selectedCategory);
	}

	@Override
	public final Object getItem(int position)
	{
		return EventSpecs.getEventLabel(EventSpecs.getCategoryEventCode(selectedCategory, position));
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is the event code, so it matches what the dialog stores as selectedId.
		return EventSpecs.getCategoryEventCode(selectedCategory, position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		CodeViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.actioncodeselect_item, null);
			holder = new CodeViewHolder(this);

			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.row = (LinearLayout) convertView.findViewById(R.id.list_item);

			convertView.setTag(holder);
		}
		else
			holder = (CodeViewHolder) convertView.getTag();

		int code = EventSpecs.getCategoryEventCode(selectedCategory, position);
		String title = EventSpecs.getEventLabel(code);

		// For example, an unavailable event labelled "Beep" is shown as "*Beep".
		if (!EventSpecs.isEventAvailable(code))
			title = "*" + title;

		holder.title.setText(title);

		Drawable boxBack = ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(owner.getContext()));
		ThemeUtils.setBackground(holder.row, boxBack);

		return convertView;
	}
}
