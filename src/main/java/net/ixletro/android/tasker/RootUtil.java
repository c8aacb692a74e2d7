package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the app may do beyond a normal app's rights: run commands as root through an su binary,
 * or change phone state, which from SDK 9 on only apps installed in the system image may.
 */
public final class RootUtil
{
	/**
	 * True when an su command is on the shell's path.
	 */
	public static boolean isRooted()
	{
		return ShellUtil.hasCommand("su");
	}

	public static boolean hasPhonePermission(Context context)
	{
		return context.checkCallingOrSelfPermission("android.permission.MODIFY_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
	}
}
