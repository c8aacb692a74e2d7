/*
 * Supplies the category rows for ActionPickerDialog2's grid, one per TaskerStates entry in display
 * order. Each position maps to an ordered category id through TaskerStates.getOrderedId, which
 * feeds the label and icon. Rows are recycled through CategoryViewHolder2 stored as the view tag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CategoryAdapter2 extends BaseAdapter
{

    public CategoryAdapter2(ActionPickerDialog2 outerinstance, Context context)
    {
    	this.outerinstance = outerinstance;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount()
    {
        return TaskerStates.count();
    }

    @Override
    public final Object getItem(int position)
    {
        // The item is the localized category label, looked up by ordered id rather than by raw
        // position.
        int code = TaskerStates.getOrderedId(position);
        return TaskerStates.getStateLabel(outerinstance.getContext().getResources(), code);
    }

    @Override
    public final long getItemId(int position)
    {
        // The row id is the category id, so position 0 reports whatever id is ordered first.
        return TaskerStates.getOrderedId(position);
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent)
    {
        CategoryViewHolder2 holder;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if(v == null)
        {
            v = inflater.inflate(R.layout.actioncatselect_item, null);
            holder = new CategoryViewHolder2(this);
            holder.nameText = (TextView)v.findViewById(R.id.text);
            holder.countText = (TextView)v.findViewById(R.id.action_count);
            holder.iconView = (ImageView)v.findViewById(R.id.cat_icon);
            holder.listItem = (LinearLayout)v.findViewById(R.id.list_item);
            v.setTag(holder);
        } else
        {
            holder = (CategoryViewHolder2)v.getTag();
        }

        int code = TaskerStates.getOrderedId(position);
        holder.nameText.setText(TaskerStates.getStateLabel(outerinstance.getContext().getResources(), code));
        // The count is looked up by position, while the label and icon use the ordered id.
        holder.countText.setText(Integer.toString(TaskerStates.getGroupSize(position)));
        holder.iconView.setBackgroundResource(TaskerStates.getIconRes(code));
        // The background is set on every bind, so a recycled row picks up the current main
        // preferences.
        ThemeUtils.setBackground(holder.listItem, ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(outerinstance.getContext())));
        return v;
    }

    final ActionPickerDialog2 outerinstance;
    private Context context;
    private LayoutInflater inflater;
}
