package net.ixletro.android.tasker;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Keyguard (lock screen) state. isAvailable fetches the KeyguardManager that isLocked then asks,
 * so isLocked must follow a successful isAvailable.
 */
public final class KeyguardUtil
{
	private static KeyguardManager keyguardManager = null;

	public static synchronized boolean isAvailable(Context context)
	{
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager != null;
	}

	/**
	 * True while the lock screen is showing or locked.
	 */
	public static synchronized boolean isLocked()
	{
		if (TaskerUtils.getSdkVersion() >= 16)
			return keyguardManager.isKeyguardLocked();
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
}
