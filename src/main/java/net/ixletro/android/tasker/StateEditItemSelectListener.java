/*
 * Calls StateEdit.updateState whenever a spinner-style selection changes, whatever the item or
 * position.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

final class StateEditItemSelectListener implements AdapterView.OnItemSelectedListener
{

    StateEditItemSelectListener(StateEdit stateEdit)
    {
        this.stateEdit = stateEdit;
    }

    @Override
    public final void onItemSelected(AdapterView av, View item, int pos, long index)
    {
        stateEdit.updateState();
    }

    /**
     * Losing the selection does not trigger a state update.
     */
    @Override
    public final void onNothingSelected(AdapterView view)
    {
    }

    final StateEdit stateEdit;
}
