package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of a list element. In Build mode (the item editor) each row has a check box,
 * the item's icon, its label and its action, and tapping them reports to the item listener. In
 * DisplayEdit and DisplayLive modes each item is drawn through the list's item layout, a copy of
 * its elements per item, where those named Icon, Label and Index show the item's icon, label and
 * 1-based position.
 * Live rows report taps and long presses; edit rows are locked. Selected items are highlighted.
 */
public final class SelectionAdapter extends BaseAdapter
{
	private static final int SELECTED_COLOUR = 0x5533B5E5;

	private final Context context;
	// the drag helper of the item editor list, which moves Build rows itself
	private final ListDragHelper dragHelper;
	private final DisplayMode mode;
	private final List<ListItem> items;
	private final DisplayConfig itemLayout;
	private final String cacheTag;

	private SelectionMode selectionMode = SelectionMode.None;
	private double scale = 1.0;
	private ActionListListener clickListener = null;
	private ItemLongClickListener longClickListener = null;

	// item layout rows already built, by position; each holds its element copies as its tag
	private final Map<Integer, View> rows = new HashMap<Integer, View>();

	/**
	 * cacheTag names the owner of the row bitmaps in ImageCache; null gives the adapter its own.
	 */
	public SelectionAdapter(Context context, ListDragHelper dragHelper, DisplayMode mode, List<ListItem> items, DisplayConfig itemLayout, String cacheTag)
	{
		this.context = context;
		this.dragHelper = dragHelper;
		this.mode = mode;
		this.items = items;
		this.itemLayout = itemLayout;
		this.cacheTag = (cacheTag == null) ? "SelectionAdapter-" + System.identityHashCode(this) : cacheTag;
	}

	public void setSelectionMode(SelectionMode selectionMode)
	{
		this.selectionMode = selectionMode;
	}

	public void setScale(double scale)
	{
		if (scale != this.scale)
		{
			this.scale = scale;
			rows.clear();
		}
	}

	public void setItemClickListener(ActionListListener l)
	{
		clickListener = l;
	}

	/**
	 * Null switches long presses off.
	 */
	public void setItemLongClickListener(ItemLongClickListener l)
	{
		longClickListener = l;
	}

	/**
	 * Forgets the rows built so far, so they are built again from the item layout.
	 */
	public void reset()
	{
		rows.clear();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = (mode == DisplayMode.Build) ? getBuildRow(position) : getLayoutRow(position);
		row.setBackgroundColor(items.get(position).isSelected() && selectionMode != SelectionMode.None ? SELECTED_COLOUR : 0);
		return row;
	}

	private void report(int position, ActionType type)
	{
		if (clickListener != null)
			clickListener.onItemAction(position, type);
	}

	private View getBuildRow(final int position)
	{
		ListItem item = items.get(position);
		int iconSize = TaskerUtils.scaleToDensity(48);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setMinimumHeight(iconSize);

		if (selectionMode != SelectionMode.None)
		{
			CheckBox check = new CheckBox(context);
			check.setChecked(item.isSelected());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked)
				{
					report(position, checked ? ActionType.SelectedNowChecked : ActionType.SelectedNowUnchecked);
				}
			});
			row.addView(check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize));
		}

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (item.hasIcon())
			icon.setImageDrawable(item.getIcon().getDrawable(context, iconSize, iconSize, false));
		else
			icon.setImageResource(R.drawable.zzh_icon_icon);
		icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				report(position, ActionType.Icon);
			}
		});
		row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		TextView label = new TextView(context);
		label.setText(item.hasLabel() ? item.getName() : "");
		label.setPadding(TaskerUtils.scaleToDensity(8), 0, TaskerUtils.scaleToDensity(8), 0);
		label.setGravity(android.view.Gravity.CENTER_VERTICAL);
		row.addView(label, new LinearLayout.LayoutParams(0, iconSize, 1f));

		TextView action = new TextView(context);
		action.setText(item.hasAction() ? ActionSpecs.getActionName(item.getAction().getCode()) : "+");
		action.setGravity(android.view.Gravity.CENTER);
		action.setPadding(TaskerUtils.scaleToDensity(8), 0, TaskerUtils.scaleToDensity(8), 0);
		action.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				report(position, ActionType.Action);
			}
		});
		row.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize));

		return row;
	}

	private View getLayoutRow(final int position)
	{
		ListItem item = items.get(position);
		boolean locked = mode == DisplayMode.DisplayEdit;
		int vh = locked ? 2 : 0;

		View row = rows.get(position);
		if (row == null)
		{
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(itemLayout.getWidth(), itemLayout.getHeight()));

			List<TaskElement> copies = new ArrayList<TaskElement>();
			for (int i = 0; i < itemLayout.getElementCount(); i++)
			{
				TaskElement copy = itemLayout.getElement(i).copy(false);
				copy.setDisplayConfig(itemLayout);
				copy.setScale(scale);
				copy.initDisplay(context, vh);
				copy.attachTo(layout);
				copies.add(copy);
			}
			layout.setTag(copies);

			if (!locked)
			{
				layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						report(position, ActionType.Action);
					}
				});
				layout.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						boolean handled = longClickListener != null;
						if (handled)
							longClickListener.onItemLongClick(position);
						return handled;
					}
				});
			}

			rows.put(position, layout);
			row = layout;
		}

		// the item's contents into the copies, then draw them
		for (TaskElement e : (List<TaskElement>) row.getTag())
		{
			String name = e.getNameAt(0);
			if (name.equals("Icon") && e.isType(ElementType.IMAGE))
			{
				if (item.hasIcon())
					((IconElement) e).setSource(item.getIcon());
				e.setInvisible(!item.hasIcon());
			}
			else if (name.equals("Label") && TaskElement.hasText(e.getType()))
				((BaseTextElement) e).setText(item.hasLabel() ? item.getName() : "");
			else if (name.equals("Index") && TaskElement.hasText(e.getType()))
				((BaseTextElement) e).setText((position + 1) + ".");

			e.updateContent(context, null, cacheTag, "item" + position, vh);
			e.updateDisplayGeometry();
			if (e.isInvisible())
				e.getView().setVisibility(View.INVISIBLE);
			// taps go to the row, not to the element views
			TaskElement.setBlocked(e.getView(), true);
		}

		return row;
	}
}
