/*
 * Caches the child views of one category row, kept as the row view's tag.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CategoryViewHolder
{
	LinearLayout row;
	final CategoryAdapter adapter;
	TextView title;
	TextView count;
	ImageView icon;

	CategoryViewHolder(CategoryAdapter owner)
	{
		adapter = owner;
	}
}
