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

/**
 * The first level of the action picker: one row per action group, with its name, the number of
 * actions it offers in the current list mode and its icon. Positions are group indexes.
 */
final class ActionAdapter extends BaseAdapter
{

    public ActionAdapter(ActionPickerDialog outerinstance, Context context)
    {
    	this.outerinstance = outerinstance;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The mode picks which actions are counted: 0 setting actions, 1 the others, any other value
     * all of them (see ActionSpecs.countActions).
     */
    public final void setListMode(int listMode)
    {
        this.listMode = listMode;
    }

    @Override
    public final int getCount()
    {
        return ActionSpecs.getGroupCount();
    }

    @Override
    public final Object getItem(int position)
    {
        return ActionSpecs.getGroupName(outerinstance.getContext().getResources(), ActionSpecs.getGroupCode(position));
    }

    @Override
    public final long getItemId(int position)
    {
        return ActionSpecs.getGroupCode(position);
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent)
    {
        TabViewHolder holder;
        if(v == null)
        {
            v = inflater.inflate(R.layout.actioncatselect_item, null);
            holder = new TabViewHolder(this);
            holder.primaryText = (TextView)v.findViewById(R.id.text);
            holder.secondaryText = (TextView)v.findViewById(R.id.action_count);
            holder.icon = (ImageView)v.findViewById(R.id.cat_icon);
            holder.container = (LinearLayout)v.findViewById(R.id.list_item);
            v.setTag(holder);
        } else
        {
            holder = (TabViewHolder)v.getTag();
        }

        int groupCode = ActionSpecs.getGroupCode(position);
        holder.primaryText.setText(ActionSpecs.getGroupName(outerinstance.getContext().getResources(), groupCode));
        // The count is looked up by group index, the name and icon by group code.
        holder.secondaryText.setText(Integer.toString(ActionSpecs.countActions(position, listMode)));
        holder.icon.setBackgroundResource(ActionSpecs.getDrawableId(groupCode));
        Drawable boxBack = ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(outerinstance.getContext()));
        ThemeUtils.setBackground(holder.container, boxBack);
        return v;
    }

    final ActionPickerDialog outerinstance;
    private Context context;
    private LayoutInflater inflater;
    private int listMode = 2;
}
