package net.ixletro.android.tasker;

import java.io.File;

/**
 * Looks for shell commands the way the shell does, in the directories of the PATH environment
 * variable (the usual system directories when PATH is not set).
 */
public final class ShellUtil
{
	private static final String DEFAULT_PATH = "/sbin:/system/sbin:/system/bin:/system/xbin";

	/**
	 * True when a file of that name exists in one of the PATH directories.
	 */
	public static boolean hasCommand(String name)
	{
		String path = System.getenv("PATH");
		if (path == null || path.length() == 0)
			path = DEFAULT_PATH;
		for (String dir : path.split(":"))
		{
			if (dir.length() > 0 && new File(dir, name).isFile())
				return true;
		}
		return false;
	}
}
