package net.ixletro.android.tasker;

/**
 * Reads the argument specs of the action, state, event and scene element tables. A spec is one
 * of:
 * <ul>
 * <li>"min:max" or "min:max:default" for a number, e.g. "1:600:30"; "0:14:?" has no default;</li>
 * <li>"key:lines" or "key:lines:?" for a text, e.g. "t:3:?", where the key names what the text
 * holds ("t" text, "m" task name, "sname" scene name, "f" file, ...), lines is the height of its
 * edit box and "?" marks it optional; a bare key like "sname" has one line;</li>
 * <li>"true" for a boolean that starts checked;</li>
 * <li>"" for no spec: option lists, apps, images, booleans that start unchecked.</li>
 * </ul>
 * Argument kinds (the first field of each argument in the tables): 0 number, 1 text, 2 app,
 * 3 boolean, 4 image, 5 bundle, 6 other.
 */
public final class ValueUtil
{
	private static final String OPTIONAL = "?";

	private static final String[] typeNames = { "int", "string", "app", "bool", "icon", "bundle", "other" };

	private ValueUtil()
	{
	}

	private static String field(String spec, int i)
	{
		String[] fields = spec.split(":");
		return i < fields.length ? fields[i] : null;
	}

	private static boolean isNumber(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		int start = s.charAt(0) == '-' ? 1 : 0;
		for (int i = start; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return s.length() > start;
	}

	private static boolean isRange(String spec)
	{
		return isNumber(field(spec, 0)) && isNumber(field(spec, 1));
	}

	/**
	 * The key of a text spec ("t" for "t:3:?"), the spec itself when it has no ":", "" for "".
	 */
	public static String getKey(String spec)
	{
		String key = field(spec, 0);
		return key == null ? "" : key;
	}

	/**
	 * The lowest number of a number spec, Integer.MIN_VALUE when the spec has no range.
	 */
	public static int getMin(String spec)
	{
		return isRange(spec) ? Integer.parseInt(field(spec, 0)) : Integer.MIN_VALUE;
	}

	/**
	 * The highest number of a number spec. Integer.MAX_VALUE when the spec has no range, or a
	 * range without span like "0:0:3" (an option list with a default): the value is then an
	 * index into an option list. Callers treat a max up to 1000 as a plain number and above it as
	 * an option or a large value.
	 */
	public static int getMax(String spec)
	{
		if (isRange(spec))
		{
			int max = Integer.parseInt(field(spec, 1));
			if (max > Integer.parseInt(field(spec, 0)))
				return max;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * The starting value of a number spec ("1:600:30" gives 30), 0 when it has none.
	 */
	public static int getDefault(String spec)
	{
		String def = field(spec, 2);
		return isRange(spec) && isNumber(def) ? Integer.parseInt(def) : 0;
	}

	/**
	 * The edit box lines of a text spec ("t:3:?" gives 3), 1 when it gives none.
	 */
	public static int getValueCode(String spec)
	{
		String lines = field(spec, 1);
		return !isRange(spec) && isNumber(lines) ? Integer.parseInt(lines) : 1;
	}

	public static boolean isOptional(String spec)
	{
		String[] fields = spec.split(":");
		return fields.length > 1 && fields[fields.length - 1].equals(OPTIONAL);
	}

	public static boolean isRequired(String spec)
	{
		return !isOptional(spec);
	}

	/**
	 * An empty spec gives the value no range or key to show or set from outside, so the
	 * parameter is not offered publicly.
	 */
	public static boolean isPrivate(String spec)
	{
		return spec.length() == 0;
	}

	/**
	 * The argument kind the spec is written for: 0 for a range, 3 for "true", 1 for a key, -1
	 * for an empty spec (it fits several kinds).
	 */
	public static int getType(String spec)
	{
		if (spec.length() == 0)
			return -1;
		if (isRange(spec))
			return 0;
		if (spec.equals("true"))
			return 3;
		return 1;
	}

	/**
	 * The name of an argument kind, as written in the data definitions.
	 */
	public static String getTypeName(int kind)
	{
		return kind >= 0 && kind < typeNames.length ? typeNames[kind] : "unknown";
	}
}
