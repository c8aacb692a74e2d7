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
 * The second level of the action picker: the actions of the group at groupIndex, which the dialog
 * sets before showing this adapter. Setting actions carry the dialog's setting icon, the others
 * its action icon, plugins their own icon; unavailable actions are marked with a leading "*".
 */
final class ActionSettingsAdapter extends BaseAdapter
{

    public ActionSettingsAdapter(ActionPickerDialog outerinstance, Context context)
    {
    	this.outerinstance = outerinstance;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public final void setListMode(int listMode)
    {
        this.listMode = listMode;
    }

    /**
     * The code of the shown group (100 is the plugin group).
     */
    public final int getCurrentCode()
    {
        return ActionSpecs.getGroupCode(groupIndex);
    }

    /**
     * The index of the shown group, as ActionSpecs.getActionCode expects it.
     */
    public final int getCurrentGroup()
    {
        return groupIndex;
    }

    @Override
    public final int getCount()
    {
        return ActionSpecs.countActions(groupIndex, listMode);
    }

    @Override
    public final Object getItem(int position)
    {
        return ActionSpecs.getActionName(ActionSpecs.getActionCode(groupIndex, position, listMode));
    }

    @Override
    public final long getItemId(int position)
    {
        return ActionSpecs.getActionCode(groupIndex, position, listMode);
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent)
    {
        RowViews holder;
        if(v == null)
        {
            v = inflater.inflate(R.layout.actioncodeselect_item, null);
            holder = new RowViews(this);
            holder.icon = (ImageView)v.findViewById(R.id.type_icon);
            holder.label = (TextView)v.findViewById(R.id.text);
            holder.layout = (LinearLayout)v.findViewById(R.id.list_item);
            v.setTag(holder);
        } else
        {
            holder = (RowViews)v.getTag();
        }
        int code = ActionSpecs.getActionCode(groupIndex, position, listMode);
        String label = ActionSpecs.getActionName(code);
        Drawable icon;

        if(ActionSpecs.isPlugin(code))
        {
            icon = ActionAvailability.getCategoryIcon(ActionCategory.Action, outerinstance.getContext().getPackageManager(), code);
        } else
        {
            icon = ActionSpecs.isSettingAction(code) ? outerinstance.settingIcon : outerinstance.actionIcon;
            // unavailable actions are marked with a leading asterisk
            if(!ActionSpecs.isAvailable(code))
                label = (new StringBuilder()).append("*").append(label).toString();
        }
        // Icon and text are set on every bind, so a recycled row never keeps an earlier action's.
        if(icon != null)
            holder.icon.setImageDrawable(icon);
        holder.icon.setVisibility(icon != null ? 0 : 8);
        holder.label.setText(label);
        ThemeUtils.setBackground(holder.layout, ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(outerinstance.getContext())));
        return v;
    }

    final ActionPickerDialog outerinstance;
    private LayoutInflater inflater;
    int groupIndex;
    private int listMode = 2;
    private Context context;
}
