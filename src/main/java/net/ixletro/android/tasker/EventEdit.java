package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * The event context editor: StateEdit's rows, checks and result for the parameters of an event
 * (EventContext, EventSpecs) instead of a state.
 */
public class EventEdit extends StateEdit {

    /**
     * A packed event to edit, else a new event of EXTRA_CODE with its parameters' defaults.
     */
    @Override
    void loadContext(Bundle extras) {
        ActionDataReader packed;
        if (extras.containsKey(EXTRA_CONTEXT))
            packed = new ActionDataReader(extras.getBundle(EXTRA_CONTEXT));
        else {
            packed = new ActionDataReader(EventContext.elementName(), EventContext.elementVersion());
            packed.putInt("code", extras.getInt(EXTRA_CODE));
        }
        EventContext event = new EventContext(packed);
        context = event;
        args = event;
        spec = EventSpecs.getEventSpec(event.getEventCode());
    }

    /**
     * The event's option list for the parameter (EventSpecs.getOptionsResource), null for none.
     */
    @Override
    String[] getOptions(int arg) {
        int array = EventSpecs.getOptionsResource(((EventContext) context).getEventCode(), arg);
        return array == -1 ? null : ResourceUtils.getStringArray(getResources(), array);
    }
}
