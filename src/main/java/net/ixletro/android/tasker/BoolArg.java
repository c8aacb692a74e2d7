package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * Boolean argument stored as "Bool" version 1. The value is kept as a choice index, as the spinner
 * rows of setting actions show it: 0 off, 1 on, and higher for the extra choices of a spinner
 * (such as a toggle). getValue is true for any choice but off.
 */
public class BoolArg extends ActionArg
{
	// the string array of the plain off / on choices
	private static final int OFF_ON_NAMES = 78;

	private int index = 0;
	private boolean valueSet = false;

	/**
	 * 0 is off, 1 on, other numbers a spinner choice.
	 */
	public BoolArg(int index)
	{
		setValue(index);
	}

	/**
	 * A null node gives an argument with no value, which reads as off.
	 */
	public BoolArg(ActionDataReader node)
	{
		super(node, "Bool", 1);

		if (node != null && node.has("val"))
		{
			index = node.getInt("val");
			valueSet = true;
		}
	}

	public final boolean hasValue()
	{
		return valueSet;
	}

	public final boolean getValue()
	{
		return index != 0;
	}

	public final int getIndex()
	{
		return index;
	}

	public final void setValue(boolean value)
	{
		setValue(value ? 1 : 0);
	}

	public final void setValue(int choice)
	{
		index = choice;
		valueSet = true;
	}

	/**
	 * The name of the choice among the plain off / on names.
	 */
	public final String getText(Resources r)
	{
		return choiceName(ResourceUtils.getStringArray(r, OFF_ON_NAMES));
	}

	/**
	 * The name of the choice among the ones argument index of action code offers.
	 */
	public final String getText(Resources r, int code, int index)
	{
		return choiceName(ResourceUtils.getStringArray(r, ActionSpecs.getOptionTypeId(code, index)));
	}

	// an index past the names shows as the number, as for other option args
	private String choiceName(String[] names)
	{
		if (index >= 0 && index < names.length)
			return names[index];
		else
			return "index " + index;
	}

	@Override
	public final ActionDataReader createTab(int version)
	{
		ActionDataReader node = new ActionDataReader("Bool", 1);
		writeBase(node);
		if (valueSet)
			node.putInt("val", index);
		return node;
	}
}
