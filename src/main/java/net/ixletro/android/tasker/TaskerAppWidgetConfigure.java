package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Settings shared by the app's widgets and the screens that start tasks directly: the priority
 * of such launches and the names given to the placed widgets. (The widget configuration screen
 * itself is not written yet.)
 */
public final class TaskerAppWidgetConfigure {
    /** Main settings key of the launch priority. */
    static final String KEY_LAUNCH_PRIORITY = "lPrio";
    /** Main settings keys of widget names: this prefix plus the widget id. */
    static final String KEY_WIDGET_NAME_PREFIX = "wName";
    /** A task's own default priority. */
    static final int DEFAULT_LAUNCH_PRIORITY = 5;

    private TaskerAppWidgetConfigure() {}

    /**
     * Priority of tasks started from a widget, a shortcut or the action editor's run mode.
     */
    public static int getLaunchPriority(Context context) {
        return TaskerUtils.getMainPrefs(context).getInt(KEY_LAUNCH_PRIORITY, DEFAULT_LAUNCH_PRIORITY);
    }

    /**
     * The names of the placed widgets, sorted.
     */
    public static List getWidgetNames(Context context) {
        SharedPreferences prefs = TaskerUtils.getMainPrefs(context);
        List names = new ArrayList();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith(KEY_WIDGET_NAME_PREFIX) && e.getValue() instanceof String
                    && !names.contains(e.getValue())) {
                names.add(e.getValue());
            }
        }
        Collections.sort(names);
        return names;
    }
}
