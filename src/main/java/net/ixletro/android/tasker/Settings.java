package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The task editor's user settings, kept in the main preferences: what a tap and a long tap on an
 * action do, whether the task properties button is hidden, and the display toggles of the action
 * list.
 */
public final class Settings
{
	/** tap and long-tap modes: 0 nothing, 1 remove, 2 edit, 3 the action's item menu */
	static final String KEY_ACTION_CLICK = "aTap";
	static final String KEY_ACTION_LONG_CLICK = "aLTap";
	static final String KEY_HIDE_TASK_PROPERTIES = "hTPr";

	private Settings() {}

	/**
	 * A tap edits the action and a long tap opens its item menu unless the user chose otherwise.
	 */
	public static int getActionClickMode(SharedPreferences prefs, boolean longClick)
	{
		return longClick ? prefs.getInt(KEY_ACTION_LONG_CLICK, 3) : prefs.getInt(KEY_ACTION_CLICK, 2);
	}

	public static boolean isEditOnTap(SharedPreferences prefs)
	{
		return getActionClickMode(prefs, false) == 2;
	}

	public static boolean hideTaskProperties(SharedPreferences prefs)
	{
		return prefs.getBoolean(KEY_HIDE_TASK_PROPERTIES, false);
	}

	/**
	 * Flips a boolean setting, reading defaultValue when it was never set, and returns the new value.
	 */
	public static boolean toggleBoolean(Context context, String key, boolean defaultValue)
	{
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);
		boolean value = !prefs.getBoolean(key, defaultValue);
		prefs.edit().putBoolean(key, value).commit();
		return value;
	}
}
