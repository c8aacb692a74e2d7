package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The actions of group 130 that drive other apps, as ExecuteService runs them: each sends the
 * broadcast its app's constant table gives, the table entry chosen by arg 0 (OfficeTalk 643
 * with the availability of arg 1, DailyRoads 568, Astrid's sync 371).
 */
final class OtherAppActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_ASTRID = 371;
	static final int ACTION_DAILYROADS = 568;
	static final int ACTION_OFFICETALK = 643;

	/** extra of OfficeTalk's SET_AVAILABILITY: one of OcsActions.ocsStates */
	static final String EXTRA_OCS_STATE = "state";

	private final Context context;

	OtherAppActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		return code == ACTION_ASTRID || code == ACTION_DAILYROADS || code == ACTION_OFFICETALK;
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		int which = ExecuteService.getArgInt(context, 0, action, locals);
		String[] table;
		switch (action.getCode())
		{
		case ACTION_ASTRID:
			table = TodorooSyncActions.syncActions;
			break;
		case ACTION_DAILYROADS:
			table = DailyRoadsActions.dailyRoadsActions;
			break;
		case ACTION_OFFICETALK:
			table = OcsActions.ocsActions;
			break;
		default:
			return ActionResult.Err;
		}
		if (which < 0 || which >= table.length)
		{
			Logger.warn(LOGTAG, action.getName() + ": no entry " + which);
			return ActionResult.Err;
		}
		Intent i = new Intent(table[which]);
		if (action.getCode() == ACTION_OFFICETALK && which == 0)
		{
			int state = ExecuteService.getArgInt(context, 1, action, locals);
			if (state < 0 || state >= OcsActions.ocsStates.length)
				return ActionResult.Err;
			i.putExtra(EXTRA_OCS_STATE, OcsActions.ocsStates[state]);
		}
		context.sendBroadcast(i);
		return ActionResult.OK;
	}
}
