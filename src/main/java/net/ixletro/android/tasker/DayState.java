/*
 * Holds a day-based condition as three integer sets: months, weekdays and days of the month. The
 * sets are stored under the keys "mnth", "wday" and "mday" of an ActionDataReader, and copy
 * round-trips through that form. getLabel turns the sets into a readable phrase, and compareTo
 * orders day conditions by custom name and set sizes. evaluateNow sets the inherited dirty flag
 * when today's date matches every non-empty set, so an empty set means no restriction.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class DayState extends TaskerContext implements TabFactory {
    /**
     * Indexed by zero-based month, the same numbering as Calendar.MONTH.
     */
    public static final int[] SHORT_MONTH_NAMES;
    /**
     * Indexed by weekday minus one, Calendar.DAY_OF_WEEK minus one, so entry 0 is Sunday's name.
     */
    public static final int[] SHORT_WEEKDAY_NAMES;
    /**
     * Indexed by day of month minus one.
     */
    private static final int[] ORDINAL_NAMES;
    /**
     * Zero-based month numbers, 0 to 11, as Calendar.MONTH returns them.
     */
    private Set months;
    /**
     * Days of the month, 1 to 31.
     */
    private Set monthDays;
    /**
     * Calendar.DAY_OF_WEEK values, 1 to 7.
     */
    private Set weekdays;

    static {
        SHORT_WEEKDAY_NAMES = new int[] { R.string.short_weekday_name_sun, R.string.short_weekday_name_mon,
                R.string.short_weekday_name_tue, R.string.short_weekday_name_wed, R.string.short_weekday_name_thu,
                R.string.short_weekday_name_fri, R.string.short_weekday_name_sat };
        SHORT_MONTH_NAMES = new int[] { R.string.short_month_name_jan, R.string.short_month_name_feb,
                R.string.short_month_name_mar, R.string.short_month_name_apr, R.string.short_month_name_may,
                R.string.short_month_name_jun, R.string.short_month_name_jul, R.string.short_month_name_aug,
                R.string.short_month_name_sep, R.string.short_month_name_oct, R.string.short_month_name_nov,
                R.string.short_month_name_dec };
        ORDINAL_NAMES = new int[] { R.string.ordinal_1, R.string.ordinal_2, R.string.ordinal_3, R.string.ordinal_4,
                R.string.ordinal_5, R.string.ordinal_6, R.string.ordinal_7, R.string.ordinal_8, R.string.ordinal_9,
                R.string.ordinal_10, R.string.ordinal_11, R.string.ordinal_12, R.string.ordinal_13, R.string.ordinal_14,
                R.string.ordinal_15, R.string.ordinal_16, R.string.ordinal_17, R.string.ordinal_18, R.string.ordinal_19,
                R.string.ordinal_20, R.string.ordinal_21, R.string.ordinal_22, R.string.ordinal_23, R.string.ordinal_24,
                R.string.ordinal_25, R.string.ordinal_26, R.string.ordinal_27, R.string.ordinal_28, R.string.ordinal_29,
                R.string.ordinal_30, R.string.ordinal_31 };
    }

    DayState() {
        super(2);
        this.weekdays = new HashSet();
        this.monthDays = new HashSet();
        this.months = new HashSet();
    }

    public DayState(ActionDataReader elementState) {
        super(2);
        // Type and version are checked before any set is read, so data of a different kind is not
        // loaded as day sets.
        elementState.checkTypeAndVersion(getTypeName(), getTypeCode());
        this.months = elementState.getSet("mnth");
        this.weekdays = elementState.getSet("wday");
        this.monthDays = elementState.getSet("mday");
        // Shared fields are loaded only after this class's own keys have been read.
        super.loadFrom(elementState);
    }

    public static String getTypeName() {
        return "Day";
    }

    public static String getMonthName(Resources resources, int index) {
        return ResourceUtils.getString(resources, SHORT_MONTH_NAMES[index], new Object[0]);
    }

    public static int getTypeCode() {
        return 1;
    }

    public static String getOrdinalName(Resources resources, int index) {
        return ResourceUtils.getString(resources, ORDINAL_NAMES[index], new Object[0]);
    }

    /**
     * The word is lower-cased and padded with a space on each side so it can sit between two
     * items, e.g. "X" + word + "Y".
     */
    private static String formatLowerWord(Resources resources, int resId) {
        return " " + ResourceUtils.getString(resources, resId, new Object[0]).toLowerCase() + " ";
    }

    private boolean hasMonths() {
        return this.months.size() > 0;
    }

    private boolean hasWeekdays() {
        return this.weekdays.size() > 0;
    }

    private boolean hasMonthDays() {
        return this.monthDays.size() > 0;
    }

    private int countMonths() {
        return this.months.size();
    }

    private int countWeekdays() {
        return this.weekdays.size();
    }

    private int countMonthDays() {
        return this.monthDays.size();
    }

    @Override
    public final String getLabel(Resources resources) {
        String daysLabel = new String();
        // A zero-length array makes toArray allocate a correctly sized new one each time, so
        // sharing tmp for all three sets is harmless.
        Integer[] tmp = new Integer[0];
        Integer[] weekdaysArray = (Integer[])this.weekdays.toArray(tmp);
        Arrays.sort(weekdaysArray);
        Integer[] monthDaysArray = (Integer[])this.monthDays.toArray(tmp);
        Arrays.sort(monthDaysArray);
        Integer[] monthsArray = (Integer[])this.months.toArray(tmp);
        Arrays.sort(monthsArray);
        int i = 0;
        for (i = 0; i < weekdaysArray.length; i++) {
            int value = weekdaysArray[i].intValue();
            if (i > 0) {
                // Items are joined with ", " except before the last one, which gets the padded
                // word from resource 0x68E. Example: three weekdays give name, ", ", name, word,
                // name; two give just name, word, name.
                if (i == weekdaysArray.length - 1) {
                    daysLabel = daysLabel + formatLowerWord(resources, 0x68E);
                } else {
                    daysLabel = daysLabel + ", ";
                }
            }
            // Weekday 1 reads SHORT_WEEKDAY_NAMES[0].
            daysLabel = daysLabel + resources.getString(SHORT_WEEKDAY_NAMES[value - 1]);
        }
        if (monthDaysArray.length > 0) {
            // After weekdays the resource 0xFF text is lower-cased and padded; at the start of the
            // label it keeps its case and gets only a trailing space.
            if (weekdaysArray.length > 0) {
                daysLabel = daysLabel + formatLowerWord(resources, 0xFF);
            } else {
                daysLabel = daysLabel + ResourceUtils.getString(resources, 0xFF, new Object[0]) + " ";
            }
        }
        for (i = 0; i < monthDaysArray.length; i++) {
            int value = monthDaysArray[i].intValue();
            if (i > 0) {
                if (i == monthDaysArray.length - 1) {
                    daysLabel = daysLabel + formatLowerWord(resources, 0x68E);
                } else {
                    daysLabel = daysLabel + ", ";
                }
            }
            // Day 1 reads ORDINAL_NAMES[0].
            daysLabel = daysLabel + getOrdinalName(resources, value - 1);
        }
        // The connector before the months depends on whether month days came just before: resource
        // 0x640 if so, otherwise 0x2A8. A label made only of months gets no connector.
        if (daysLabel.length() > 0 && monthsArray.length > 0) {
            if (monthDaysArray.length > 0) {
                daysLabel = daysLabel + formatLowerWord(resources, 0x640);
            } else {
                daysLabel = daysLabel + formatLowerWord(resources, 0x2A8);
            }
        }
        for (i = 0; i < monthsArray.length; i++) {
            int value = monthsArray[i].intValue();
            if (i > 0) {
                if (i == monthsArray.length - 1) {
                    daysLabel = daysLabel + formatLowerWord(resources, 0x68E);
                } else {
                    daysLabel = daysLabel + ", ";
                }
            }
            // Month values are already zero-based, so there is no minus one here.
            daysLabel = daysLabel + getMonthName(resources, value);
        }
        return daysLabel;
    }

    public final void setDays(Set months, Set weekdays, Set monthDays) {
        // A null set becomes empty, which evaluateNow and getLabel treat as "no restriction" and
        // "nothing to show".
        this.months = months == null ? new HashSet() : months;
        this.weekdays = weekdays == null ? new HashSet() : weekdays;
        this.monthDays = monthDays == null ? new HashSet() : monthDays;
    }

    /**
     * Returns the live set rather than a copy, so changes made by the caller alter this condition.
     */
    public final Set getWeekdays() {
        return this.weekdays;
    }

    @Override
    public int compareTo(Object obj) {
        int result = 0;
        TaskerContext context = (TaskerContext) obj;
        // Objects of any other class compare as equal, giving 0.
        if (context.getClass() == DayState.class) {
            if (context.hasCustomName()) {
                if (hasCustomName()) {
                    // When both have custom names, the other's name is compared case-insensitively
                    // against this one's.
                    result = context.getCustomName().compareToIgnoreCase(getCustomName());
                } else {
                    result = -1;
                }
            } else if (hasCustomName()) {
                result = 1;
            } else {
                DayState otherState = (DayState) context;
                // The first non-empty set of this object, checked in the order weekdays, month
                // days, months, picks the rule. Example: this with {Mon, Tue} against other with
                // {Mon} gives 1, because the weekday counts 2 and 1 are compared.
                if (hasWeekdays()) {
                    if (otherState.hasWeekdays()) {
                        result = new Integer(countWeekdays()).compareTo(Integer.valueOf(otherState.countWeekdays()));
                    } else {
                        // Having weekdays when the other has none sorts this one after it.
                        result = 1;
                    }
                } else if (hasMonthDays()) {
                    if (otherState.hasMonthDays()) {
                        result = new Integer(countMonthDays()).compareTo(Integer.valueOf(otherState.countMonthDays()));
                    } else {
                        result = -1;
                    }
                } else if (hasMonths()) {
                    // Months alone sort before any condition that also has weekdays or month days.
                    if (otherState.hasWeekdays()) {
                        result = -1;
                    } else if (otherState.hasMonthDays()) {
                        result = -1;
                    } else if (otherState.hasMonths()) {
                        result = new Integer(countMonths()).compareTo(Integer.valueOf(otherState.countMonths()));
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    public final Set getMonthDays() {
        return this.monthDays;
    }

    public final Set getMonths() {
        return this.months;
    }

    /**
     * Checks months, then weekdays, then month days, and stops at the first non-empty set that
     * misses today's value.
     */
    public final void evaluateNow() {
        Calendar calendar = Clock.now();
        // dirty starts true and is cleared on the first mismatch, so all empty sets leave it true.
        this.dirty = true;
        if (this.months.size() > 0) {
            // Example: months {0} on a date in February gives MONTH 1, which is not in the set, so
            // dirty becomes false.
            int month = calendar.get(Calendar.MONTH);
            if (!this.months.contains(Integer.valueOf(month))) {
                this.dirty = false;
                return;
            }
        }
        if (this.weekdays.size() > 0) {
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (!this.weekdays.contains(Integer.valueOf(weekday))) {
                this.dirty = false;
                return;
            }
        }
        if (this.monthDays.size() > 0) {
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (!this.monthDays.contains(Integer.valueOf(dayOfMonth))) {
                this.dirty = false;
            }
        }
    }

    public final DayState copy() {
        // Copies by serialising to an ActionDataReader and reading it back, so any field createTab
        // leaves out would be lost from the copy.
        return new DayState(createTab(0));
    }

    @Override
    public final ActionDataReader createTab(int keyStart) {
        ActionDataReader newTab = new ActionDataReader(getTypeName(), getTypeCode());
        newTab.putSet("mnth", this.months);
        newTab.putSet("wday", this.weekdays);
        newTab.putSet("mday", this.monthDays);
        // Shared fields are written after this class's keys, in the same order the reading
        // constructor uses.
        super.saveTo(newTab);
        return newTab;
    }

    @Override
    public final TaskerContext getParent() {
        // Returns a fresh copy each call, not a stored parent object.
        return copy();
    }
}
