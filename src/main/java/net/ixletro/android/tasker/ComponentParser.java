package net.ixletro.android.tasker;

/**
 * Splits a two-part value written as "first/second" (as a component name is written). A value
 * without a slash is all first part, with an empty second part.
 */
final class ComponentParser
{
	public static String getFirstPart(String value)
	{
		int slash = value.indexOf('/');
		return (slash == -1) ? value : value.substring(0, slash);
	}

	public static String getSecondPart(String value)
	{
		int slash = value.indexOf('/');
		return (slash == -1) ? "" : value.substring(slash + 1);
	}
}
