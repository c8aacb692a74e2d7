package net.ixletro.android.tasker;

/**
 * Names of the shared preferences files and of the app's folder on external storage. The user
 * settings (haptics, animations, tips, lock, theme) are all one file, so PREFS_NAME, PREFS_FILE,
 * PREFS_SETTINGS and MAIN_PREFS name the same file.
 */
public final class Constants
{
	public static final String MAIN_PREFS = "settings";
	public static final String PREFS_NAME = MAIN_PREFS;
	public static final String PREFS_FILE = MAIN_PREFS;
	public static final String PREFS_SETTINGS = MAIN_PREFS;

	/**
	 * How often each usage tip was reached.
	 */
	public static final String PREFS_USE_COUNTS = "use_counts";

	/**
	 * Per profile: how often it ran, and its run limit.
	 */
	public static final String REPEAT_COUNT_PREFS = "repeat_counts";
	public static final String LIMIT_PREFS = "limits";

	/**
	 * State kept between runs that is not a user setting.
	 */
	public static final String RUNTIME_PREFS = "runtime";

	public static final String CALL_FILTER_PREFS = "call_filter";

	/**
	 * The global user variables, name to value.
	 */
	public static final String VARIABLES = "variables";

	/**
	 * The app's folder under external storage.
	 */
	public static final String TASKER_DIR_NAME = "ixletro";

	private Constants()
	{
	}
}
