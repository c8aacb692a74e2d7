package net.ixletro.android.tasker;

import android.graphics.Color;

/**
 * Colour strings as the user enters them in colour parameters: #RRGGBB or #AARRGGBB (or a
 * colour name Android knows), to and from ARGB ints.
 */
public final class Colors
{
	private Colors()
	{
	}

	public static boolean isValid(String colour)
	{
		boolean ok = false;
		if (colour != null && colour.length() > 0)
		{
			try
			{
				Color.parseColor(colour);
				ok = true;
			}
			catch (IllegalArgumentException e)
			{
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * An empty or bad colour (e.g. a variable that expanded to nothing) is logged and reads as
	 * opaque black.
	 */
	public static int parseColor(String colour)
	{
		int argb = Color.BLACK;
		if (isValid(colour))
			argb = Color.parseColor(colour);
		else
			Logger.warn("Colors", "parseColor: bad colour: " + colour);
		return argb;
	}

	/**
	 * Always #AARRGGBB, in upper case: 0x80FF0000 gives "#80FF0000".
	 */
	public static String toColorString(int argb)
	{
		return String.format("#%08X", argb);
	}
}
