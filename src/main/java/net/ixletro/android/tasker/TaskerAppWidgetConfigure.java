package net.ixletro.android.tasker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The widget configuration screen, started by the launcher when a widget is placed: it lists the
 * store's named tasks, and the one picked becomes the task the widget runs (TaskerWidgetProvider)
 * and the widget's name. Its statics are shared by the widgets and the screens that start tasks
 * directly: the priority of such launches and the names given to the placed widgets.
 */
public class TaskerAppWidgetConfigure extends Activity {
    /** Main settings key of the launch priority. */
    static final String KEY_LAUNCH_PRIORITY = "lPrio";
    /** Main settings keys of widget names: this prefix plus the widget id. */
    static final String KEY_WIDGET_NAME_PREFIX = "wName";
    /** Main settings keys of the task a widget runs: this prefix plus the widget id. */
    static final String KEY_WIDGET_TASK_PREFIX = "wTask";
    /** A task's own default priority. */
    static final int DEFAULT_LAUNCH_PRIORITY = 5;

    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ListView list;
    private List taskNames = new ArrayList();
    private final TaskerConfigureHandler handler = new TaskerConfigureHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // leaving without a pick removes the placed widget
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.widget_configure);
        list = (ListView) findViewById(R.id.widget_task_list);
        list.setEmptyView(findViewById(R.id.widget_no_tasks));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickTask((String) taskNames.get(position));
            }
        });
        handler.sendEmptyMessage(0);
    }

    /**
     * Lists the store's named tasks, by name.
     */
    void refresh() {
        taskNames = new ArrayList();
        for (Object t : TaskerData.getEditData(this).listByTypeAndSource(-2, AlphaMode.Alpha)) {
            taskNames.add(((Task) t).getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, taskNames));
    }

    private void pickTask(String taskName) {
        TaskerUtils.getMainPrefs(this).edit()
                .putString(KEY_WIDGET_TASK_PREFIX + widgetId, taskName)
                .putString(KEY_WIDGET_NAME_PREFIX + widgetId, taskName)
                .commit();
        TaskerWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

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
