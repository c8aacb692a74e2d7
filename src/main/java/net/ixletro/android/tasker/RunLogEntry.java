package net.ixletro.android.tasker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the run log: when, of what kind (a profile, a task or an action), and what
 * happened.
 */
final class RunLogEntry
{
	final long time;
	final EntryKind kind;
	final String text;

	RunLogEntry(long time, EntryKind kind, String text)
	{
		this.time = time;
		this.kind = kind;
		this.text = text;
	}

	/**
	 * The time of day, for the list.
	 */
	String getTimeText()
	{
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time));
	}

	/**
	 * Date, time, kind and text, for the selected entry.
	 */
	String getFullText()
	{
		return Clock.formatTime(time) + " " + kind + ": " + text;
	}

	/**
	 * Whether the text or the kind holds filter, case ignored.
	 */
	boolean matches(String filter)
	{
		String f = filter.toLowerCase(Locale.US);
		return text.toLowerCase(Locale.US).contains(f) || kind.toString().toLowerCase(Locale.US).contains(f);
	}
}
