/*
 * Holds a daily time window with an optional start and end, where an hour of -1 means the bound is
 * absent, and an optional repeat every N hours or minutes. updateActive marks whether the current
 * minute falls inside the window and on a repeat step. nextTriggerTime works out when the window
 * should next be checked. A window whose start is later than its end spans midnight: both methods
 * shift one bound by 24 hours, depending on whether now is before or after the end, so that a
 * single comparison on one minute line works. State is written to and read from an
 * ActionDataReader of type "Time", version 1.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.text.format.Time;

import java.util.Calendar;

// state for time range list item
public class TimeRange extends TaskerContext implements TabFactory {
    /**
     * Repeat kinds; REPEAT_NONE is the default, and "rep" is only written when the kind is
     * something else.
     */
    public final static int REPEAT_HOURS = 1, REPEAT_MINUTES = 2, REPEAT_NONE = 0;

    /**
     * An hour of -1 marks a missing bound; the minute fields have no sentinel of their own, so
     * hasFrom and hasTo look only at the hours.
     */
    private int fromHour = -1, fromMinute, toHour = -1, toMinute;
    private int repeatType = TimeRange.REPEAT_NONE, repeatValue = 0;

    /**
     * Only true when both bounds exist and the start minute is strictly later than the end minute;
     * equal bounds do not count as spanning.
     */
    private boolean spansMidnight() {
        return hasFrom() && hasTo() && (getFromMinutes() > getToAllMinutes());
    }

    public static String getTag() {
        return "Time";
    }

    public static int getVersion() {
        return 1;
    }

    /**
     * With a null range the result is midnight tomorrow. Otherwise it is the window start today if
     * the window has not opened, the window start tomorrow if it has closed, the next repeat step
     * if repeating, or one minute past the end. The result is built on Clock.now(), not on the now
     * argument, with hour and minute replaced.
     */
    public static Calendar nextTriggerTime(Calendar now, TimeRange tr, int defaultHour,
            int defaultMinutes) {
        boolean newDay = false;
        boolean newMinute = false;
        int triggerHour, triggerMinute;

        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowMinute = now.get(Calendar.MINUTE);

        int startHour, startMinute, endHour, endMinute; // adjusted for after midnight

        if (tr == null) {
            triggerHour = triggerMinute = 0;
            newDay = true;
        } else {
            // adjust for start after end: if the range spans midnight then it
            // depends on the time of day

            int nowAll = Clock.toMinutes(nowHour, nowMinute);
            // Example 22:00–06:00 at 03:00: now is before the end, so the start becomes hour -2
            // and 03:00 lies between -2:00 and 06:00; at 23:00 the end becomes hour 30 instead.
            if (tr.spansMidnight()) {
                if (nowAll <= tr.getToAllMinutes()) {
                    // still in first part
                    startHour = tr.fromHour - 24;
                    startMinute = tr.fromMinute;
                    endHour = tr.toHour;
                    endMinute = tr.toMinute;
                } else {
                    // still in second day
                    startHour = tr.fromHour;
                    startMinute = tr.fromMinute;
                    endHour = tr.toHour + 24;
                    endMinute = tr.toMinute;
                }
            } else {
                // For a window that does not span midnight, a missing start is read as 00:00 and a
                // missing end as 23:59.
                if (tr.hasFrom()) {
                    startHour = tr.fromHour;
                    startMinute = tr.fromMinute;
                } else {
                    startHour = startMinute = 0;
                }

                if (tr.hasTo()) {
                    endHour = tr.toHour;
                    endMinute = tr.toMinute;
                } else {
                    endHour = 23;
                    endMinute = 59;
                }
            }

            triggerHour = startHour;
            triggerMinute = startMinute;

            if (Clock.toMinutes(nowHour, nowMinute) < Clock
                    .toMinutes(startHour, startMinute))
                newDay = false; // window not open yet
            else if (Clock.toMinutes(nowHour, nowMinute) > Clock.toMinutes(endHour,
                    endMinute))
                newDay = true; // beyond window
            else if (tr.isRepeating()) {
                int nextTime = Clock.toMinutes(startHour, startMinute);
                int lastTime = Clock.toMinutes(endHour, endMinute);
                int repeatMins;

                // Hour repeats are converted to minutes, so every 2 hours steps by 120.
                repeatMins = tr.repeatType == REPEAT_HOURS ? tr.repeatValue * 60
                        : tr.repeatValue;

                // step forward by the repeat interval until reaching now
                while (nextTime < nowAll)
                    nextTime += repeatMins;

                // Example: start 08:00, every 3 hours, end 18:00, now 17:30. The steps run 08, 11,
                // 14, 17 and 20:00; 20:00 is past 18:00, so the trigger becomes 08:00 the next
                // day.
                if (nextTime > lastTime) {
                    // beyond range
                    newDay = true;
                } else {
                    triggerHour = nextTime / 60;
                    triggerMinute = nextTime % 60;
                    newDay = false;

                    // A step landing exactly on now is pushed one minute later, so the trigger is
                    // never the current minute.
                    if (nextTime == nowAll)
                        newMinute = true;
                }
            } else {
                // A non-repeating window that is open triggers one minute after its end, when it
                // closes.
                newDay = false;
                triggerHour = endHour;
                triggerMinute = endMinute;
                newMinute = true;
            }
        }

        Calendar nextTrigger = Clock.now();

        // triggerHour can exceed 23 when the end was shifted by 24 for a window spanning midnight;
        // a lenient Calendar carries that into the next day.
        nextTrigger.set(Calendar.HOUR_OF_DAY, triggerHour);
        nextTrigger.set(Calendar.MINUTE, triggerMinute);
        nextTrigger.set(Calendar.SECOND, 0);
        nextTrigger.set(Calendar.MILLISECOND, 0);

        if (newDay)
            nextTrigger.add(Calendar.DAY_OF_MONTH, 1);

        if (newMinute)
            nextTrigger.add(Calendar.MINUTE, 1);

        return nextTrigger;
    }

    /**
     * Start and end are both set to the current minute, which makes isAllDay true and
     * spansMidnight false.
     */
    TimeRange() {
        super(1);
        Calendar tval = Clock.now();
        fromHour = tval.get(Calendar.HOUR_OF_DAY);
        fromMinute = tval.get(Calendar.MINUTE);
        toHour = fromHour;
        toMinute = fromMinute;
    }

    public final void updateActive() {
        Calendar tval = Clock.now();
        int hour = tval.get(Calendar.HOUR_OF_DAY);
        int min = tval.get(Calendar.MINUTE);

        // Cleared first so that a minute outside the window resets the previous result.
        dirty = false;

        int startHour, startMinute, endHour, endMinute;
        int allMinutes = Clock.toMinutes(hour, min);

        if (spansMidnight()) {
            if (allMinutes <= getToAllMinutes()) {
                // still in first part
                startHour = fromHour - 24;
                startMinute = fromMinute;
                endHour = toHour;
                endMinute = toMinute;
            } else {
                // still in second day
                startHour = fromHour;
                startMinute = fromMinute;
                endHour = toHour + 24;
                endMinute = toMinute;
            }
        } else {
            startHour = fromHour;
            startMinute = fromMinute;
            endHour = toHour;
            endMinute = toMinute;
        }

        // from < to if same day, to < from if call moves past midnight
        if ((!hasFrom() || allMinutes >= Clock.toMinutes(startHour, startMinute))
                && (!hasTo() || allMinutes <= Clock
                        .toMinutes(endHour, endMinute))) {
            // Fires only on the start minute, every repeatValue hours counted from the start hour,
            // or from 00:00 without a start. From 09:15 every 2 hours gives 09:15, 11:15, 13:15.
            if (repeatType == REPEAT_HOURS) {
                // on the start minute, every repeatValue hours
                if (min == (hasFrom() ? startMinute : 0)
                        && (hour - (hasFrom() ? startHour : 0)) % repeatValue == 0)
                    dirty = true;

            } else if (repeatType == REPEAT_MINUTES) {
                // Fires when the minute offset from the start, or from midnight without a start,
                // divides by repeatValue. From 10:00 every 15 gives 10:00, 10:15, 10:30.
                int fromAll = !hasFrom() ? 0 : Clock.toMinutes(startHour,
                        startMinute);
                if ((allMinutes - fromAll) % repeatValue == 0)
                    dirty = true;

            } else
                dirty = true;
        }
    }

    /**
     * Round-trips through createTab and the reader constructor, so the copy carries every
     * persisted field, including those saved by the base class.
     */
    public final TimeRange copy() {
        return new TimeRange(createTab(0));
    }

    /**
     * Only orders against another TimeRange; any other class gives 0. Custom names win over times.
     * After that come repeat-only ranges with no bounds, then ranges ordered by start minute, then
     * by end minute. Two ranges with neither bound compare as 0.
     */
    @Override
    public int compareTo(Object o) {
        int result = 0;
        TaskerContext tr = (TaskerContext) o;
        if (tr.getClass() == TimeRange.class) {
            if (tr.hasCustomName())
                result = (hasCustomName() ? tr.getCustomName().compareToIgnoreCase(
                        getCustomName()) : -1);
            else if (hasCustomName())
                result = 1;
            else {
                TimeRange other = (TimeRange) tr;

                if (isRepeating() && !hasFrom() && !hasTo()) {
                    if (other.isRepeating() && !other.hasFrom() && !other.hasTo())
                        result = 1;
                    else
                        result = -1;
                } else if (hasFrom()) {
                    if (other.hasFrom())
                        result = new Integer(Clock.toMinutes(other.fromHour,
                                other.fromMinute)).compareTo(Integer.valueOf(Clock
                                .toMinutes(fromHour, fromMinute)));
                    else
                        result = 1;
                } else {
                    if (hasTo()) {
                        if (other.hasTo())
                            result = new Integer(Clock.toMinutes(other.toHour,
                                    other.toMinute)).compareTo(Integer.valueOf(Clock
                                    .toMinutes(toHour, toMinute)));
                        else
                            result = 1;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final String getLabel(Resources r) {
        String fromStr = null;
        // Time.set takes second, minute, hour, day, month, year, so only hour and minute matter
        // for the %H:%M text.
        if (fromHour != -1) {
            Time t = new Time();
            t.set(0, fromMinute, fromHour, 0, 0, 0);
            fromStr = t.format("%H:%M");
        }

        String repeatStr = null;
        if (repeatType != REPEAT_NONE) {
            // The repeat prefix is lower-cased when a start time precedes it in the label.
            repeatStr = fromHour == -1 ? ResourceUtils.getString(r, 384, new Object[0])
                    + " " + repeatValue : ResourceUtils.getString(r, 384, new Object[0])
                    .toLowerCase() + " " + repeatValue;
            if (repeatType == REPEAT_HOURS)
                repeatStr += r.getString(R.string.abbr_hour);
            else
                repeatStr += r.getString(R.string.abbr_minute);
        }

        String toStr = null;
        if (toHour != -1) {
            Time t = new Time();
            t.set(0, toMinute, toHour, 0, 0, 0);
            // The end prefix is lower-cased unless it opens the label, that is, when there is
            // neither a start text nor a repeat text.
            toStr = (repeatStr == null) && (fromStr == null) ? ResourceUtils.getString(r,
                    463, new Object[0]).toLowerCase() + " "
                    : (ResourceUtils.getString(r, 463, new Object[0]) + " ");
            toStr += t.format("%H:%M");
        }

        String result = "";

        if (fromStr != null)
            result += ResourceUtils.getString(r, 1031, new Object[0]) + " " + fromStr;

        if (repeatStr != null) {
            if (result != null)
                result += " ";
            result += repeatStr;
        }

        if (toStr != null) {
            // When start and end are equal, the whole label is replaced by the bare start time,
            // and any repeat text is dropped.
            if (!((fromStr != null) && (fromHour == toHour) && (fromMinute == toMinute))) {
                if (result != null)
                    result += " ";
                result += toStr;
            } else
                result = fromStr;
        }

        return result;
    }

    @Override
    protected final Visibility defaultPrivacy() {
        return Visibility.Private;
    }

    /**
     * No range check; passing hour -1 removes the start bound.
     */
    public final void setFrom(int h, int m) {
        fromHour = h;
        fromMinute = m;
    }

    public final void setTo(int h, int m) {
        toHour = h;
        toMinute = m;
    }

    /**
     * No validation here; TimeSelectDialog.collectRange checks the values before calling this.
     */
    public final void setRepeat(int type, int val) {
        repeatType = type;
        repeatValue = val;
    }

    public TimeRange(ActionDataReader state) {
        super(1);

        // Type and version are checked before any key is read. "rep" and "repval" default so that
        // ranges saved without a repeat load as REPEAT_NONE.
        state.checkTypeAndVersion("Time", 1);
        fromHour = state.getInt("fh");
        fromMinute = state.getInt("fm");
        toHour = state.getInt("th");
        toMinute = state.getInt("tm");
        repeatType = state.getInt("rep", TimeRange.REPEAT_NONE);
        repeatValue = state.getInt("repval", 0);

        // Base-class fields are loaded after the time fields, mirroring the saveTo call in
        // createTab.
        loadFrom(state);
    }

    @Override
    public final ActionDataReader createTab(int version) {
        ActionDataReader state = new ActionDataReader("Time", 1);
        state.putInt("fh", fromHour);
        state.putInt("fm", fromMinute);
        state.putInt("th", toHour);
        state.putInt("tm", toMinute);
        // Repeat keys are left out for non-repeating ranges; the reader constructor's defaults
        // restore them.
        if (repeatType != REPEAT_NONE) {
            state.putInt("rep", repeatType);
            state.putInt("repval", repeatValue);
        }

        super.saveTo(state);

        return state;
    }

    @Override
    public final TaskerContext getParent() {
        return copy();
    }

    /**
     * With no end this returns the last minute of the day, 24 * 60 - 1 = 1439, and logs a warning.
     */
    public final int getToAllMinutes() {
        int toAll;
        if (hasTo())
            toAll = Clock.toMinutes(toHour, toMinute);
        else {
            toAll = 24 * 60 - 1;
            Logger.warn("TaskerContext", "getToAllMinutes: no to time specified");
        }

        return toAll;
    }

    public final int getFromHour() {
        return fromHour;
    }

    public final int getFromMinute() {
        return fromMinute;
    }

    public final int getToHour() {
        return toHour;
    }

    public final int getToMinute() {
        return toMinute;
    }

    public final int getRepeatType() {
        return repeatType;
    }

    public final int getRepeatValue() {
        return repeatValue;
    }

    /**
     * With no start this returns 0, midnight, and logs a warning.
     */
    public final int getFromMinutes() {
        int msg;

        if (hasFrom())
            msg = Clock.toMinutes(fromHour, fromMinute);
        else {
            Logger.warn("TaskerContext",
                    "getFromAllMinutes: no from time, name " + getCustomName()
                            + " hr: " + fromHour + " mn:" + fromMinute);
            msg = 0;
        }
        return msg;
    }

    /**
     * True for equal start and end, or for any repeating range whatever its bounds.
     */
    public final boolean isAllDay() {
        return (hasFrom() && hasTo() && fromHour == toHour && fromMinute == toMinute)
                || isRepeating();
    }

    public final boolean hasFrom() {
        return (fromHour != -1);
    }

    public final boolean hasTo() {
        return (toHour != -1);
    }

    public final boolean isRepeating() {
        return repeatType != REPEAT_NONE;
    }
}
