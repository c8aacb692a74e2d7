package net.ixletro.android.tasker;

import android.text.TextUtils;

/**
 * Number argument stored as "Int" version 1. It holds either a number or the name of a variable
 * that gives the number when the action runs, and starts with neither.
 */
public class IntArg extends ActionArg
{
	private int value = 0;
	private boolean valueSet = false;
	private String variableName = null;

	public IntArg()
	{
	}

	public IntArg(int value)
	{
		setValue(value);
	}

	/**
	 * A null node gives an argument with no value.
	 */
	public IntArg(ActionDataReader node)
	{
		super(node, "Int", 1);

		if (node != null)
		{
			if (node.has("val"))
			{
				value = node.getInt("val");
				valueSet = true;
			}
			variableName = node.getString("var");
		}
	}

	public final boolean hasValue()
	{
		return valueSet;
	}

	public final int getValue()
	{
		return value;
	}

	/**
	 * A number replaces any variable.
	 */
	public final void setValue(int v)
	{
		value = v;
		valueSet = true;
		variableName = null;
	}

	public final boolean isVariable()
	{
		return variableName != null;
	}

	public final String getVariableName()
	{
		return variableName;
	}

	/**
	 * An empty name clears the variable, and the number, if any, shows again.
	 */
	public final void setVariable(String name)
	{
		variableName = TextUtils.isEmpty(name) ? null : name;
	}

	/**
	 * The variable name, else the number, else "".
	 */
	public final String getText()
	{
		if (isVariable())
			return variableName;
		else if (valueSet)
			return Integer.toString(value);
		else
			return "";
	}

	@Override
	public final ActionDataReader createTab(int version)
	{
		ActionDataReader node = new ActionDataReader("Int", 1);
		writeBase(node);
		if (valueSet)
			node.putInt("val", value);
		node.putString("var", variableName);
		return node;
	}
}
