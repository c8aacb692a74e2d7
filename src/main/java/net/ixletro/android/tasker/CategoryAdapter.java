/*
 * Supplies one grid row per category index, from 0 up to EventSpecs.getMaxCategoryIndex() minus
 * one. Each index is turned into a category code to fetch the name and icon. Rows are recycled: a
 * CategoryViewHolder stored as the view's tag keeps the child views, so findViewById runs only
 * when a row is first inflated. ActionSelectDialog compares the grid's adapter with its instance
 * to tell which level is showing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CategoryAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	final ActionSelectDialog owner;

	public CategoryAdapter(ActionSelectDialog owner, Context c)
	{
		super();
		this.owner = owner;
		context = c;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount()
	{
		// The returned value is used as the row count.
		return EventSpecs.getMaxCategoryIndex();
	}

	@Override
	public final Object getItem(int position)
	{
		int cid = EventSpecs.getCategoryCodeAt(position);
		return EventSpecs.getCategoryName(owner.getContext().getResources(), cid);
	}

	@Override
	public final long getItemId(int position)
	{
		// The id is the category code, not the position.
		return EventSpecs.getCategoryCodeAt(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		CategoryViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.actioncatselect_item, null);
			// The holder is built once per inflated row and reused whenever the view is recycled.
			holder = new CategoryViewHolder(this);

			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.count = (TextView) convertView.findViewById(R.id.action_count);
			holder.icon = (ImageView) convertView.findViewById(R.id.cat_icon);
			holder.row = (LinearLayout) convertView.findViewById(R.id.list_item);
			convertView.setTag(holder);
		}
		else
			holder = (CategoryViewHolder) convertView.getTag();

		int catCode = EventSpecs.getCategoryCodeAt(position);

		holder.title.setText(EventSpecs.getCategoryName(owner.getContext().getResources(), catCode));
		// The count is looked up by index, while name and icon use the code.
		holder.count.setText(Integer.toString(EventSpecs.getCategoryEventCount(position)));

		int iconId = EventSpecs.getCategoryIconId(catCode);

		holder.icon.setBackgroundResource(iconId);

		// The background is read from the main prefs on every bind, so recycled rows pick up the
		// current theme.
		Drawable boxBack = ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(owner.getContext()));
		ThemeUtils.setBackground(holder.row, boxBack);

		return convertView;
	}
}
