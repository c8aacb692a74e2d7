/*
 * Holds an event context: the event code plus its argument values, read from an ActionDataReader
 * state under "code" and "arg" index. createTab writes what the constructor reads, and copy builds
 * a new event from that written state. EventSpecs gives each code's argument count, types, labels,
 * option lists and default privacy. An unknown code keeps the event, but with no arguments.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Event context (type 7): fires once when its event happens. It holds the event code and one
 * argument per argument of the event's spec in EventSpecs.
 */
public class EventContext extends TaskerContext implements TabFactory, ArgSource
{
	private int eventCode;
	private final List args = new ArrayList();

	public static String elementName()
	{
		return "Event";
	}

	public static int elementVersion()
	{
		return 1;
	}

	public EventContext(ActionDataReader state)
	{
		super(7);
		state.checkTypeAndVersion(elementName(), elementVersion());
		eventCode = state.getInt("code");
		// With an unknown code no arguments are read, so getArgCount is 0 and the per-argument
		// methods have nothing to index.
		if (!isInvalid())
		{
			for (int i = 0; i < EventSpecs.getArgCount(eventCode); i++)
				EventSpecs.getEventSpec(eventCode).addArg(i, state.readArg(ActionDataReader.argKey("arg", i)), args);
		}
		loadFrom(state);
	}

	@Override
	public final ActionDataReader createTab(int flags)
	{
		ActionDataReader state = new ActionDataReader(elementName(), elementVersion());
		state.putInt("code", eventCode);
		// Like the constructor: for an unknown code only the code is written here, with no
		// arguments.
		if (!isInvalid())
			EventSpecs.getEventSpec(eventCode).saveArgs(state, args, flags);
		saveTo(state);
		return state;
	}

	/**
	 * True for a code that the event table does not know, e.g. one written by a newer version.
	 */
	public final boolean isInvalid()
	{
		return !EventSpecs.isKnownEventCode(eventCode);
	}

	public final EventContext copy()
	{
		// Goes through a save with flags 0 and a fresh read, so the copy is built from the written
		// state rather than from this object's fields.
		return new EventContext(createTab(0));
	}

	public final int getEventCode()
	{
		return eventCode;
	}

	public final String getName()
	{
		return EventSpecs.getEventLabel(eventCode);
	}

	@Override
	public final String getLabel(Resources res)
	{
		return buildDescription(res, false);
	}

	public final String buildDescription(Resources res, boolean includeArgNames)
	{
		// Null or empty values are left out; the first value follows the name after a space, the
		// rest after ", ". E.g. name Tap, values "" and "2", no arg names: "Tap 2"; with arg
		// names, and Number as the second argument's label: "Tap Number:2".
		StringBuilder sb = new StringBuilder(getName());
		boolean first = true;
		for (int i = 0; i < getArgCount(); i++)
		{
			String value = getArgString(res, i);
			if (value == null || value.length() == 0)
				continue;
			sb.append(first ? " " : ", ");
			if (includeArgNames)
				sb.append(getArgLabel(res, i)).append(":");
			sb.append(value);
			first = false;
		}
		return sb.toString();
	}

	public final String getArgLabel(Resources res, int i)
	{
		return EventSpecs.getArgNameLocal(res, eventCode, i);
	}

	public final String getArgString(Resources res, int i)
	{
		// Type codes other than 0, 1, 3, 4 and 5 give an empty string, which buildDescription then
		// skips.
		switch (getArgType(i))
		{
			case 0: return getIntArg(i).getText();
			case 1: return getStringArg(i).getValue();
			case 3: return ((BoolArg) args.get(i)).getText(res);
			case 4: return getImageArg(i).getDisplayName();
			case 5: return ((BundleArg) args.get(i)).getSummary();
			default: return "";
		}
	}

	public final ActionArg getTaskArg(int i)
	{
		return (ActionArg) args.get(i);
	}

	@Override
	public final int getArgCount()
	{
		return args.size();
	}

	@Override
	public final int getArgType(int i)
	{
		return EventSpecs.getArgTypeCode(eventCode, i);
	}

	@Override
	public final StringItem getStringArg(int i)
	{
		return (StringItem) args.get(i);
	}

	@Override
	public final IntArg getIntArg(int i)
	{
		return (IntArg) args.get(i);
	}

	@Override
	public final ImageArgIcon getImageArg(int i)
	{
		return (ImageArgIcon) args.get(i);
	}

	@Override
	public final void setArgString(int i, String value)
	{
		getStringArg(i).setValue(value);
	}

	@Override
	public final Visibility getArgStatus(int i)
	{
		Visibility mode = getTaskArg(i).getVisibility();
		// An argument whose own privacy is Unset takes the event spec's default for its position.
		return (mode == Visibility.Unset) ? EventSpecs.getPrivacyLevel(eventCode, i) : mode;
	}

	/**
	 * Only EventContexts are ordered, by custom name or else event name, ignoring case.
	 */
	@Override
	public int compareTo(Object o)
	{
		TaskerContext other = (TaskerContext) o;
		// Against any other context class this reports equal.
		if (other.getClass() != EventContext.class)
			return 0;
		String mine = hasCustomName() ? getCustomName() : getName();
		String theirs = other.hasCustomName() ? other.getCustomName() : ((EventContext) other).getName();
		return mine.compareToIgnoreCase(theirs);
	}
}
