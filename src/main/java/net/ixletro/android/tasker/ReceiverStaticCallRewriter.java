package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Manifest receiver for outgoing calls that diverts them: each call filter entry
 * (Constants.CALL_FILTER_PREFS) maps a number pattern to the number to call instead, or to
 * "block" (those are ReceiverStaticCallBlocker's). The first pattern that matches the dialled
 * number gives the new number. TaskerUtils.updateCallReceivers switches it on while there are
 * divert entries; on API 14 and 15 through setEnabled.
 */
public class ReceiverStaticCallRewriter extends BroadcastReceiver
{
	private static final String LOGTAG = "ReceiverStaticCallRewriter";

	private static volatile boolean enabled = false;

	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (TaskerUtils.isSdkBetween14And15() && !enabled)
			return;

		String number = getResultData();
		if (number == null)
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		if (number == null)
			return;

		SharedPreferences filters = context.getSharedPreferences(Constants.CALL_FILTER_PREFS, 0);
		for (Map.Entry<String, ?> entry : filters.getAll().entrySet())
		{
			Object target = entry.getValue();
			if (target instanceof String && !target.equals("block") && ConditionEvaluator.globMatch(entry.getKey(), number))
			{
				Logger.info(LOGTAG, "divert " + number + " -> " + target);
				setResultData((String) target);
				break;
			}
		}
	}
}
