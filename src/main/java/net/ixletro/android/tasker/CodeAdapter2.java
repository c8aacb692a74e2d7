/*
 * Supplies the state codes of one category for ActionPickerDialog2's grid. The dialog writes the
 * category's list position into selectedCategory, and every count, item and row is then resolved
 * through TaskerStates by that position. Disabled states are labelled with an asterisk. Enabled
 * condition states get a type icon when one is available.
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

final class CodeAdapter2 extends BaseAdapter
{

    public CodeAdapter2(ActionPickerDialog2 outerinstance, Context context)
    {
    	this.outerinstance = outerinstance;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Converts the stored position into a category id, e.g. for the title and the plugin-chooser
     * check.
     */
    public final int getSelectedCategoryId()
    {
        return TaskerStates.getOrderedId(selectedCategory);
    }

    public final int getSelectedCategory()
    {
        return selectedCategory;
    }

    @Override
    public final int getCount()
    {
        // Row count follows selectedCategory, so callers must notify the adapter after changing
        // it.
        return TaskerStates.getGroupSize(selectedCategory);
    }

    @Override
    public final Object getItem(int position)
    {
        int code = TaskerStates.getStateIdAt(selectedCategory, position);
        return TaskerStates.getStateName(code);
    }

    @Override
    public final long getItemId(int position)
    {
        // The row id is the state id itself, the same value the dialog stores on a pick.
        return TaskerStates.getStateIdAt(selectedCategory, position);
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent)
    {
        CodeViewHolder2 holder;
        if(v == null)
        {
            v = inflater.inflate(R.layout.actioncodeselect_item, null);
            holder = new CodeViewHolder2(this);
            holder.typeIcon = (ImageView)v.findViewById(R.id.type_icon);
            holder.labelText = (TextView)v.findViewById(R.id.text);
            holder.listItem = (LinearLayout)v.findViewById(R.id.list_item);
            v.setTag(holder);
        } else
        {
            holder = (CodeViewHolder2)v.getTag();
        }
        // The state id is recomputed from the category and row on every bind because rows are
        // recycled.
        int code = TaskerStates.getStateIdAt(selectedCategory, position);
        boolean isIconVisible = false;
        String label = TaskerStates.getStateName(code);

        if(TaskerStates.isEnabled(code))
        {
            if(TaskerStates.isCondition(code))
            {
                Drawable icon = ActionAvailability.getCategoryIcon(ActionCategory.Condition, outerinstance.getContext().getPackageManager(), code);
                // With no icon, isIconVisible stays false and the icon is hidden, so a recycled
                // row never keeps an old icon visible.
                if(icon != null)
                {
                	holder.typeIcon.setImageDrawable(icon);
                    isIconVisible = true;
                }
            }
        } else
        {
            // disabled states are marked with a leading asterisk
            label = (new StringBuilder()).append("*").append(label).toString();
        }
        holder.typeIcon.setVisibility(isIconVisible ? 0 : 8);
        holder.labelText.setText(label);
        ThemeUtils.setBackground(holder.listItem, ThemeUtils.getListItemDrawable(TaskerUtils.getMainPrefs(outerinstance.getContext())));
        return v;
    }

    final ActionPickerDialog2 outerinstance;
    private LayoutInflater inflater;
    /**
     * Position in the category list, not a category id; set directly by the dialog and 0 until
     * then.
     */
    int selectedCategory;
    private Context context;
}
