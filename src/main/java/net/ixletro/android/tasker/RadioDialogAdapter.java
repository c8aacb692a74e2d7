/*
 * Supplies rows for a RadioDialog's list by reading its items, icons, descriptions and locked
 * index on every call, so changes to those fields show once the views are redrawn. Each row is
 * inflated once, and its child views are kept in a ViewHolder tag for reuse.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class RadioDialogAdapter extends BaseAdapter
{
	final RadioDialog dialog;
	public RadioDialogAdapter(RadioDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	@Override
	public final int getCount()
	{
		return dialog.items.length;
	}
  
	@Override
	public final Object getItem(int position)
	{
		return dialog.items[position];
	}
  
	@Override
	public final long getItemId(int position)
	{
		// Row ids are simply positions.
		return position;
	}
  
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
        
		if (convertView == null)
		{
			convertView = dialog.inflater.inflate(R.layout.radio_dialog_item, null);
        
			holder = new ViewHolder(this);
			holder.nameView  = (TextView) convertView.findViewById(R.id.text);
			holder.descrView  = (TextView) convertView.findViewById(R.id.descr);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
        
		// The locked row shows a fixed marker icon. While any row is locked, every other row hides
		// its icon but keeps the space. With no icon array the slot takes no space, and a null
		// entry leaves the space empty.
		if (dialog.lockedIndex == position)
		{
			holder.iconView.setImageResource(R.drawable.zzz_scene_left_not_small);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		else if (dialog.lockedIndex != -1)
			holder.iconView.setVisibility(View.INVISIBLE);
		else if (dialog.itemIcons == null)
			holder.iconView.setVisibility(View.GONE);
		else if (dialog.itemIcons[position] == null)
			holder.iconView.setVisibility(View.INVISIBLE);
		else
		{
			try { 
				holder.iconView.setImageDrawable
					(dialog.itemIcons[position].
					 getDefaultDrawable(dialog.getContext(), true));
				TaskerUtils.setVisibleFlag(holder.iconView, true);
			} catch (Exception e) {
				TaskerUtils.setVisibleFlag(holder.iconView, false);				
			}
        }
		
		// Both branches set a colour because a recycled view may still carry the previous row's
		// colour.
		if (dialog.lockedIndex == position)
			holder.nameView.setTextColor(Color.WHITE);
		else
		{
			Resources res = dialog.getContext().getResources();
			final int textColour = ResourceUtils.getColor(res, R.color.faded_text_orange_focused);
			holder.nameView.setTextColor(textColour);
		}

		holder.nameView.setText(dialog.items[position]);
		
		// Defaults to GONE so a recycled row never shows an earlier row's description. It becomes
		// visible only for a non-empty entry.
		int vis = View.GONE;
		if (dialog.descriptions != null)
		{
			String descr = dialog.descriptions[position];
			if (!TextUtils.isEmpty(descr))
			{
				holder.descrView.setText(descr);
				vis = View.VISIBLE;
			}
		}
		holder.descrView.setVisibility(vis);
		
		return convertView;
	}

}
