/*
 * Connects a slider element's SeekBar to the element's events. Changes made by the user report the
 * slider value, which is progress plus the slider minimum. In WhileChanging mode, starting and
 * stopping a drag shows and hides the value. Stopping a drag fires ValueSelected with the old and
 * new values. lastProgress is -1 until onStartTrackingTouch records the progress at the start of
 * the drag.
 */
package net.ixletro.android.tasker;

import android.widget.SeekBar;

final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {
    final SliderElement owner;
    final ElementEventFilters handler;
    final ElementEventListener trigger;
    int lastProgress;

    SeekBarHandler(SliderElement theOwner, ElementEventFilters handler, ElementEventListener trigger) {
        this.owner = theOwner;
        this.handler = handler;
        this.trigger = trigger;
        lastProgress = -1;
    }

    /**
     * SeekBar progress starts at 0, so with a minimum of 10 a progress of 5 reports 15. Changes
     * that did not come from the user are ignored.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            this.owner.isEventActive(progress + this.owner.getMin());
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (this.owner.getValueDisplayMode() == ValueDisplayMode.WhileChanging)
            this.owner.getSeekBar().setShowValues(true);
        this.lastProgress = this.owner.getSeekBar().getProgress();
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.owner.getValueDisplayMode() == ValueDisplayMode.WhileChanging)
            this.owner.getSeekBar().setShowValues(false);
        // The event fires only when a ValueSelected filter is bound. With minimum 10, a drag from
        // progress 3 to 7 gives %old_val 13 and %new_val 17.
        if (this.handler.hasFilter(ElementEvent.ValueSelected))
            this.owner.fireEventNoBinds(this.trigger, ElementEvent.ValueSelected, new StringPair[] { new StringPair("%old_val", this.lastProgress + this.owner.getMin()), new StringPair("%new_val", this.owner.getSeekBar().getProgress() + this.owner.getMin()) });
    }
}
