/*
 * Lets the user pick a state code in two steps inside one grid. The grid first shows categories
 * through CategoryAdapter2. A tap stores that category's position in CodeAdapter2 and swaps the
 * grid to its codes. A tap on a code runs availability checks; if they pass, the state id is
 * stored and the dialog closes. Key code 4 on the code list goes back to the categories.
 * selectedId stays -1 unless a code is accepted or set from outside.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

public class ActionPickerDialog2 extends ActionCodeSelectDialog implements AdapterView.OnItemClickListener
{

    private CategoryAdapter2 categoryAdapter;
    private CodeAdapter2 codeAdapter;
    /**
     * -1 means no pick; only the accept branch in onItemClick and setSelectedId change it.
     */
    private int selectedId;

    {
        selectedId = -1;
    }

    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		Context context = getContext();
        // Both lists share this listener, so the adapter behind the tapped grid tells which step
        // the tap belongs to.
        boolean isCategoryList = parent.getAdapter().equals(categoryAdapter);
        if(isCategoryList)
        {
            if(TaskerStates.getOrderedId(position) == 50 && ActionAvailability.getPluginCount(ActionCategory.Condition) == 0)
                UsageTipHelper.tipOnce(context, 761);
            // Stores the position, not the id. getSelectedCategoryId maps it to the id when needed.
            codeAdapter.selectedCategory = position;
            showCategories(false);
        } else
        {
            // The code-grid position is resolved through the stored category position, not the
            // category id.
            int stateId = TaskerStates.getStateIdAt(codeAdapter.getSelectedCategory(), position);
            boolean isCondition = TaskerStates.isCondition(stateId);
            // Checks run in order and the first failure shows its message and keeps the dialog
            // open. Condition states must be enabled, then installed; other states must pass
            // TaskerStates.isEnabled.
            if(isCondition && !ActionAvailability.isEnabled(context, ActionCategory.Condition, stateId))
            {
                TaskerUtils.showErrorRes(context, 547, new Object[0]);
            } else
            if(isCondition && !ActionAvailability.isInstalled(context.getPackageManager(), ActionCategory.Condition, stateId))
            {
                TaskerUtils.showErrorRes(context, 643, new Object[0]);
            } else
            if(!isCondition && !TaskerStates.isEnabled(stateId))
            {
                TaskerUtils.showShortToastRes(context, 59, new Object[0]);
                // Clears the highlight on the rejected item and invalidates the adapter so the
                // grid rebinds its rows.
                View gridView = codeGrid.getSelectedView();
                if(gridView != null)
                    gridView.setSelected(false);
                codeAdapter.notifyDataSetInvalidated();
            } else
            {
                selectedId = stateId;
                dismiss();
            }
        }
    }


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled;

		handled = true;
        // Only while the code list is showing is key 4 consumed, returning to categories;
        // otherwise the base dialog decides.
        if(keyCode == 4 && codeGrid.getAdapter().equals(codeAdapter))
            showCategories(true);
        else
            handled = super.onKeyDown(keyCode, event);

		return handled;
	}

    public ActionPickerDialog2(Context context)
    {
        super(context, ActionCategory.Condition);
        categoryAdapter = new CategoryAdapter2(this, context);
        codeAdapter = new CodeAdapter2(this, context);
        // One listener serves both adapters; the category list is attached first.
        codeGrid.setOnItemClickListener(this);
        codeGrid.setAdapter(categoryAdapter);
        // Called even though the adapter is already set, so the category title and hidden icons
        // are applied at start.
        showCategories(true);
        ThemeUtils.applyThemeToDialog(this);
    }

    public final int getSelectedId()
    {
        return selectedId;
    }

    public final void setSelectedId(int selectedId)
    {
        this.selectedId = selectedId;
    }

    /**
     * Adapters are only swapped when different, so repeat calls keep the grid's current adapter.
     * Visibility values 8 and 0 are the framework's GONE and VISIBLE.
     */
    public final void showCategories(boolean show)
    {
        if(show)
        {
            if(!codeGrid.getAdapter().equals(categoryAdapter))
                codeGrid.setAdapter(categoryAdapter);
            title.setText(ResourceUtils.getString(getContext(), 1570, new Object[0]));
            titleIconLeft.setVisibility(8);
            titleIconRight.setVisibility(8);
        } else
        {
            if(!codeGrid.getAdapter().equals(codeAdapter))
                codeGrid.setAdapter(codeAdapter);
            // Depends on selectedCategory having been set by the category tap before this call.
            int categoryId = codeAdapter.getSelectedCategoryId();
            title.setText(TaskerUtils.formatSafe(ResourceUtils.getString(getContext(), 1759, new Object[0]), new Object[] {
                TaskerStates.getStateLabel(getContext().getResources(), categoryId)
            }));
            titleIconLeft.setVisibility(0);
            titleIconRight.setVisibility(0);
            int iconRes = TaskerStates.getIconRes(categoryId);
            titleIconLeft.setImageResource(iconRes);
            titleIconRight.setImageResource(iconRes);
        }
        // the plugin chooser is only shown inside category 50
        pluginChoose.setVisibility(categoryAdapter.equals(codeGrid.getAdapter()) || codeAdapter.getSelectedCategoryId() != 50 ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes the code grid rebind its rows from TaskerStates, redoing labels, asterisks and icons.
     */
    public final void refreshCodes()
    {
        codeAdapter.notifyDataSetChanged();
    }

}
