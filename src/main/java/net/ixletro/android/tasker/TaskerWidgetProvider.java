package net.ixletro.android.tasker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The home-screen task widget: shows its name (or the text an action gave it), the icon an action
 * gave it if any, and, when clicked, runs the task picked for it in TaskerAppWidgetConfigure at
 * the launch priority.
 */
public class TaskerWidgetProvider extends AppWidgetProvider
{
	private static final String LOGTAG = "Widget";

	/** Broadcast of a widget click, with the widget's id in EXTRA_APPWIDGET_ID. */
	public static final String ACTION_RUN = "net.ixletro.android.tasker.WIDGET_RUN";
	/** Main settings keys of a widget's text set by an action: this prefix plus the widget id. */
	static final String KEY_WIDGET_LABEL_PREFIX = "wLabel";
	/** The icon an action gave a widget: a PNG in the app's files, this prefix plus the widget id. */
	private static final String ICON_FILE_PREFIX = "widget_icon_";

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids)
	{
		for (int id : ids)
			updateWidget(context, manager, id);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION_RUN.equals(intent.getAction()))
			runWidgetTask(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] ids)
	{
		SharedPreferences.Editor editor = TaskerUtils.getMainPrefs(context).edit();
		for (int id : ids)
		{
			editor.remove(TaskerAppWidgetConfigure.KEY_WIDGET_TASK_PREFIX + id);
			editor.remove(TaskerAppWidgetConfigure.KEY_WIDGET_NAME_PREFIX + id);
			editor.remove(KEY_WIDGET_LABEL_PREFIX + id);
			getIconFile(context, id).delete();
		}
		editor.commit();
	}

	/**
	 * Queues a copy of the task of widget id. Nothing runs when the widget has no task or the task
	 * is gone from the store.
	 */
	static void runWidgetTask(Context context, int id)
	{
		String name = TaskerUtils.getMainPrefs(context).getString(TaskerAppWidgetConfigure.KEY_WIDGET_TASK_PREFIX + id, null);
		Task task = (name == null) ? null : TaskerData.getExeData(context).findByName(name);
		if (task == null)
		{
			Logger.warn(LOGTAG, "widget " + id + ": no task named " + name);
			return;
		}
		ExecuteService.executeWithLocals(context, task.copy(), TaskerAppWidgetConfigure.getLaunchPriority(context), null);
	}

	/**
	 * Draws widget id: its text and the click that runs its task.
	 */
	static void updateWidget(Context context, AppWidgetManager manager, int id)
	{
		SharedPreferences prefs = TaskerUtils.getMainPrefs(context);
		String label = prefs.getString(KEY_WIDGET_LABEL_PREFIX + id,
			prefs.getString(TaskerAppWidgetConfigure.KEY_WIDGET_NAME_PREFIX + id, ""));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.widget_label, label);
		File iconFile = getIconFile(context, id);
		Bitmap icon = iconFile.exists() ? BitmapFactory.decodeFile(iconFile.getPath()) : null;
		if (icon != null)
			views.setImageViewBitmap(R.id.widget_icon, icon);
		Intent click = new Intent(context, TaskerWidgetProvider.class).setAction(ACTION_RUN)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		views.setOnClickPendingIntent(R.id.widget_root,
			PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.updateAppWidget(id, views);
	}

	/**
	 * Gives the widgets named name the text label (the change-widget-text action). False when no
	 * placed widget has that name.
	 */
	static boolean setWidgetLabel(Context context, String name, String label)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		SharedPreferences prefs = TaskerUtils.getMainPrefs(context);
		boolean found = false;
		for (int id : manager.getAppWidgetIds(new ComponentName(context, TaskerWidgetProvider.class)))
		{
			if (name.equals(prefs.getString(TaskerAppWidgetConfigure.KEY_WIDGET_NAME_PREFIX + id, null)))
			{
				prefs.edit().putString(KEY_WIDGET_LABEL_PREFIX + id, label).commit();
				updateWidget(context, manager, id);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Gives the widgets named name the icon (the change-widget-icon action): the bitmap is stored
	 * for each, so it stays on later redraws. False when no placed widget has that name or the
	 * icon can't be stored.
	 */
	static boolean setWidgetIcon(Context context, String name, Bitmap icon)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		SharedPreferences prefs = TaskerUtils.getMainPrefs(context);
		boolean found = false;
		for (int id : manager.getAppWidgetIds(new ComponentName(context, TaskerWidgetProvider.class)))
		{
			if (name.equals(prefs.getString(TaskerAppWidgetConfigure.KEY_WIDGET_NAME_PREFIX + id, null)))
			{
				try (FileOutputStream out = new FileOutputStream(getIconFile(context, id)))
				{
					icon.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				catch (java.io.IOException e)
				{
					Logger.logException(LOGTAG, "widget " + id + ": icon", e);
					return false;
				}
				updateWidget(context, manager, id);
				found = true;
			}
		}
		return found;
	}

	private static File getIconFile(Context context, int id)
	{
		return new File(context.getFilesDir(), ICON_FILE_PREFIX + id + ".png");
	}
}
