package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Manifest receiver for the phone state that ends a ringing call whose number matches a call
 * filter entry (Constants.CALL_FILTER_PREFS: number pattern to "block"). TaskerUtils.
 * updateCallReceivers switches it on while there are block entries; on API 14 and 15 through
 * setEnabled.
 */
public class ReceiverStaticCallBlocker extends BroadcastReceiver
{
	private static final String LOGTAG = "ReceiverStaticCallBlocker";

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

		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
			return;

		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (number == null)
			return;

		SharedPreferences filters = context.getSharedPreferences(Constants.CALL_FILTER_PREFS, 0);
		for (Map.Entry<String, ?> entry : filters.getAll().entrySet())
		{
			if ("block".equals(entry.getValue()) && ConditionEvaluator.globMatch(entry.getKey(), number))
			{
				endCall(context, number);
				break;
			}
		}
	}

	/**
	 * From API 28 through the TelecomManager; before that through the telephony service's
	 * endCall, looked up by reflection as it is not public.
	 */
	private static void endCall(Context context, String number)
	{
		Logger.info(LOGTAG, "block " + number);
		if (TaskerUtils.getSdkVersion() >= 28)
		{
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			try
			{
				if (telecom == null || !telecom.endCall())
					Logger.warn(LOGTAG, "can't block " + number);
			}
			catch (SecurityException e)
			{
				Logger.logException(LOGTAG, "endCall", e);
			}
		}
		else
		{
			ITelephony telephony = TaskerUtils.getTelephonyService(context);
			Method endCallMethod = telephony == null ? null : ReflectionMirror.findPublicMethod(telephony.getClass(), "endCall");
			if (endCallMethod == null)
				Logger.warn(LOGTAG, "can't block " + number + ": no telephony service");
			else
				ReflectionMirror.invokeMethod(endCallMethod, telephony);
		}
	}
}
