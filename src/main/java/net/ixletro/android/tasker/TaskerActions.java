package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * The actions of group 110 on the app itself, as ExecuteService runs them: toggle profile (159)
 * switches the named profile on (arg 1: 0) or off (1) in the store the UI edits, which is then
 * written, so the monitor and the main screen see it; disable (139) switches the app off and
 * stops the monitor; change widget text (155) gives the widgets of the name in arg 0 the text of
 * arg 1, change widget icon (152) the icon of arg 1; run action (134) runs the action named in
 * arg 0, with its default args, when it is one a task may run unrestricted.
 */
final class TaskerActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_DISABLE_TASKER = 139;
	static final int ACTION_RUN_ACTION = 134;
	static final int ACTION_CHANGE_WIDGET_ICON = 152;
	static final int ACTION_CHANGE_WIDGET_TEXT = 155;

	/** the size in pixels a widget's icon is loaded at */
	private static final int WIDGET_ICON_SIZE = 96;
	static final int ACTION_TOGGLE_PROFILE = 159;

	private final ExecuteService context;

	TaskerActions(ExecuteService context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		return code == ACTION_DISABLE_TASKER || code == ACTION_TOGGLE_PROFILE || code == ACTION_CHANGE_WIDGET_TEXT
				|| code == ACTION_CHANGE_WIDGET_ICON || code == ACTION_RUN_ACTION;
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_TOGGLE_PROFILE:
			return toggleProfile(action, locals);
		case ACTION_RUN_ACTION:
		{
			String name = ExecuteService.getArgString(context, 0, action, locals).trim();
			int code = ActionSpecs.getCodeForName(name);
			if (code == -1 || code == ACTION_RUN_ACTION || !ActionSpecs.isUnrestricted(code))
			{
				Logger.warn(LOGTAG, "run action: can't run " + name);
				return ActionResult.Err;
			}
			return context.runDeviceAction(new TaskAction(code), locals);
		}
		case ACTION_CHANGE_WIDGET_TEXT:
			return TaskerWidgetProvider.setWidgetLabel(context, ExecuteService.getArgString(context, 0, action, locals),
					ExecuteService.getArgString(context, 1, action, locals)) ? ActionResult.OK : ActionResult.Err;
		case ACTION_CHANGE_WIDGET_ICON:
			return changeWidgetIcon(action, locals);
		case ACTION_DISABLE_TASKER:
			TaskerUtils.getRuntimePrefs(context).edit().putBoolean("enabled", false).commit();
			MonitorService.stop(context, false);
			return ActionResult.OK;
		default:
			return ActionResult.Err;
		}
	}

	/** arg 0 the widget name, arg 1 the icon (a variable in it is read from the locals) */
	private ActionResult changeWidgetIcon(TaskAction action, Bundle locals)
	{
		ImageArgIcon icon = action.getImageArg(1).copy();
		icon.resolveLocalVars(context, locals);
		android.graphics.Bitmap bitmap = icon.getBitmap(context, WIDGET_ICON_SIZE, WIDGET_ICON_SIZE, false, "widget");
		if (bitmap == null)
		{
			Logger.warn(LOGTAG, "change widget icon: can't load " + icon.getDisplayName());
			return ActionResult.Err;
		}
		return TaskerWidgetProvider.setWidgetIcon(context, ExecuteService.getArgString(context, 0, action, locals), bitmap)
				? ActionResult.OK : ActionResult.Err;
	}

	private ActionResult toggleProfile(TaskAction action, Bundle locals)
	{
		String name = ExecuteService.getArgString(context, 0, action, locals);
		boolean on = ExecuteService.getArgInt(context, 1, action, locals) == 0;
		TaskerData data = TaskerData.getEditData(context);
		TaskerProfile found = null;
		for (TaskerProfile p : data.buildProfiles(context.getResources(), ProfileSortMode.Creation, -1))
		{
			if (p.hasName() && p.getName().equals(name))
			{
				found = p;
				break;
			}
		}
		if (found == null)
		{
			Logger.warn(LOGTAG, "toggle profile: no profile " + name);
			return ActionResult.Err;
		}
		if (found.isActive2() != on)
		{
			found.setActiveFlag(on);
			data.markDirty();
		}
		return ActionResult.OK;
	}
}
