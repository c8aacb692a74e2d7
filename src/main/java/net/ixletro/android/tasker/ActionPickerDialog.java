/*
 * Lets the user pick an action code in two stages on one grid, codeGrid: first a list of groups
 * served by actionAdapter, then the entries of one group served by settingsAdapter. Tapping a
 * group stores its position in settingsAdapter.groupIndex and switches the grid to that group.
 * Tapping an entry either explains why it cannot be used or stores its code in selected and
 * dismisses. Which adapter the grid holds is the only record of the current stage. The caller
 * reads the result through getSelected, which is -1 after a cancel.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

public class ActionPickerDialog
extends ActionCodeSelectDialog
implements android.widget.AdapterView.OnItemClickListener
{
	/**
	 * Bundle key under which listMode is saved and restored.
	 */
	private final static String LMODE = "lmode";
	
	private ActionAdapter actionAdapter;
	private ActionSettingsAdapter settingsAdapter;
	/**
	 * Starts at 2 and is given to both adapters here and to ActionSpecs.getActionCode in
	 * onItemClick; a value restored later reaches only that lookup, because the adapters received
	 * their mode in the constructor.
	 */
	private int listMode;
	Drawable settingIcon;
	Drawable actionIcon;
	/**
	 * Overwritten by every switchView call; when true, tapping code 134 in the entry stage falls
	 * through every branch of onItemClick and does nothing.
	 */
	boolean showingAll = false;
	/**
	 * -1 means no pick; onItemClick sets a real code only just before dismissing.
	 */
	private int selected = -1;
	
	public ActionPickerDialog(Context context)
	{
		super(context, ActionCategory.Action);
		Resources resources = context.getResources();
		settingIcon = resources.getDrawable(R.drawable.settingicon);
		actionIcon = resources.getDrawable(R.drawable.actionicon);
		listMode = 2;
		actionAdapter = new ActionAdapter(this, context);
		actionAdapter.setListMode(listMode);
		settingsAdapter = new ActionSettingsAdapter(this, context);
		settingsAdapter.setListMode(listMode);
		codeGrid.setOnItemClickListener(this);
		codeGrid.setAdapter(actionAdapter);
		switchView(true, false, -1);
		ThemeUtils.applyThemeToDialog(this);
	}

	/**
	 * Decides the stage from which adapter the grid holds at this moment, so it stays correct
	 * however the stage was changed.
	 */
	private boolean isActionListShown() { return actionAdapter.equals(this.codeGrid.getAdapter()); }

	public final void refreshSettings()
	{
		settingsAdapter.notifyDataSetChanged();
	}

	public final void setSelected(int i)
	{
		selected = i;
	}

	public final void switchViewDefault(boolean isActionList, boolean isShowingAll)
	{
		switchView(isActionList, isShowingAll, -1);
	}

	/**
	 * The adapter is swapped only on a real change of stage. For the entry stage, actionCodeSpec
	 * -1 or 140 keeps the group already in settingsAdapter; any other code also moves groupIndex
	 * to that code's group, and the title text and both title icons come from that code.
	 */
	public final void switchView(boolean isActionList, boolean isShowingAll, int actionCodeSpec)
	{
		showingAll = isShowingAll;
		if (isActionList){
			if(!isActionListShown())
				codeGrid.setAdapter(actionAdapter);
			title.setText(ResourceUtils.getString(getContext(), 95, new Object[0]));
			titleIconLeft.setVisibility(View.GONE);
			titleIconRight.setVisibility(View.GONE);
		} else {
			if(isActionListShown())
				codeGrid.setAdapter(settingsAdapter);
			int actionCode;
			if(actionCodeSpec == -1 || actionCodeSpec == 140){
				actionCode = settingsAdapter.getCurrentCode();
			}else{	
				actionCode = actionCodeSpec;
				settingsAdapter.groupIndex = ActionSpecs.getGroupIndex(actionCode);
			}
			java.lang.String actionGroupName = ActionSpecs.getGroupName(getContext().getResources(), actionCode);
			title.setText(TaskerUtils.formatSafe(ResourceUtils.getString(getContext(), 1759, new Object[0]), new Object[] {
				actionGroupName
			}));
			titleIconLeft.setVisibility(View.VISIBLE);
			titleIconRight.setVisibility(View.VISIBLE);
			int resourceId = ActionSpecs.getDrawableId(actionCode);
			titleIconLeft.setImageResource(resourceId);
			titleIconRight.setImageResource(resourceId);
		}
		// The plugin chooser shows only in the entry stage and only when the current group's code
		// is 100, so the group list always hides it.
		pluginChoose.setVisibility(isActionListShown() || settingsAdapter.getCurrentCode() != 100 ? View.GONE : View.VISIBLE);
	}

	public final int getSelected()
	{
		return selected;
	}

	/**
	 * A cancel picks nothing: the caller then reads -1, not the code given to setSelected or an
	 * earlier pick.
	 */
	@Override
	public void cancel()
	{
		selected = -1;
		super.cancel();
	}

	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		Context context = getContext();
		// Group stage: the tap opens the group at that position, shows at most one tip or dialog
		// chosen by the group's code, and returns without picking anything.
		if(adapterview.getAdapter().equals(actionAdapter)){
			settingsAdapter.groupIndex = position;
			switchView(false, showingAll, -1);
			int actionGroupCode = ActionSpecs.getGroupCode(position);
			if(actionGroupCode == 100 && ActionAvailability.getPluginCount(ActionCategory.Action) == 0){
				UsageTipHelper.tipOnce(context, 761);
			} else
			if(actionGroupCode == 130){
				UsageTipHelper.tipOnce(context, 1702);
			} else
			if(actionGroupCode == 45){
				UsageTipHelper.tipWithNotification(context, 1, 1170, 1);
			} else
			if(actionGroupCode == 125 && !PackageUtil.isInstalled(context.getPackageManager(), "net.ixletro.android.zoom") && TaskerUtils.getSdkVersion() > 8)
				TaskerUtils.showNewVersionDialog(context);
			return;
		}
			// Entry stage: the position is turned into an action code through the current group
			// and listMode.
			int actionCode = ActionSpecs.getActionCode(settingsAdapter.getCurrentGroup(), position, listMode);
			ActionSpecs.checkAvailability(context, actionCode);
			boolean isPlugin = ActionSpecs.isPlugin(actionCode);
			// Being enabled is checked before being installed, so a plugin that is both disabled
			// and absent reports only the first error.
			if(isPlugin && !ActionAvailability.isEnabled(context, ActionCategory.Action, actionCode)){
				TaskerUtils.showErrorRes(context, 547, new Object[0]);
			} else
			if(isPlugin && !ActionAvailability.isInstalled(context.getPackageManager(), ActionCategory.Action, actionCode)){
				TaskerUtils.showErrorRes(context, 643, new Object[0]);
			} else
			if(!showingAll || actionCode != 134){
				// An unavailable non-plugin code gets at most one explanation: a dialog for code
				// 332 on SDK 9 or later, another for codes in the unsupported list, otherwise a
				// toast plus clearing the highlighted view. The toast is skipped when a tip for
				// 511 or 806 is shown (tipOnce returns true). The list is invalidated in every
				// case.
				if(!isPlugin && !ActionSpecs.isAvailable(actionCode)){
					if(actionCode == 332 && TaskerUtils.getSdkVersion() >= 9){
						DialogHelper.showOkDialog(context, 622, 1272);
					} else
					if(TaskerUtils.indexOfInt(actionCode, ActionSpecs.getUnsupportedCodes()) != -1){
						DialogHelper.showOkDialog(context, 28, ResourceUtils.getString(context, 1651, ActionSpecs.getActionName(actionCode), "4.2+"));
					} else
					if((actionCode != 511 || !UsageTipHelper.tipOnce(context, 919)) && (actionCode != 806 || !UsageTipHelper.tipOnce(context, 451))){
						TaskerUtils.showShortToastRes(context, 653, new Object[0]);
						View view1 = codeGrid.getSelectedView();
						if(view1 != null)
							view1.setSelected(false);
					}
					settingsAdapter.notifyDataSetInvalidated();
				} else{
					// Only an available code, or an enabled and installed plugin, reaches this
					// pick.
					selected = actionCode;
					dismiss();
				}
			}
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = true;
			// Key code 4 in the entry stage goes back to the group list and is consumed; any other
			// key, or key code 4 on the group list, gets the dialog's default handling.
			if(keyCode == 4 && !this.isActionListShown()) {
				switchView(true, showingAll, -1);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the field is restored; the adapters keep the mode set in the constructor.
		listMode = savedInstanceState.getInt(LMODE);
	}
	

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		b.putInt(LMODE, listMode);
		return b;
	}
}
