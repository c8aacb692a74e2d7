package net.ixletro.android.tasker;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Mobile data switch on the telephony service, looked up on its runtime class from SDK 21 on,
 * where ConnectivityMirror's ConnectivityManager methods no longer exist.
 */
public final class NetworkMirror
{
	public static void init (Context context)
	{
		if (TaskerUtils.getSdkVersion() >= 21)
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService (Context.TELEPHONY_SERVICE);

			// Without a telephony service both methods stay null.
			if (tm == null)
			{
				Logger.logInfo ("Mirror", "TelephonyManager: unavailable");
			}
			else
			{
				getDataEnabledMethod = ReflectionMirror.findPublicMethod (tm.getClass(),
						"getDataEnabled");

				setDataEnabledMethod = ReflectionMirror.findPublicMethodWithTypes (tm.getClass(),
						"setDataEnabled",
						new Class [] { boolean.class });
			}
		}
	}

	private static Method getDataEnabledMethod = null;
	private static Method setDataEnabledMethod = null;
}
