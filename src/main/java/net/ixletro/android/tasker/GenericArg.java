package net.ixletro.android.tasker;

/**
 * Argument of kind 6, for values that fit no other kind. It keeps its value as plain text, stored
 * as "Generic" version 1.
 */
public class GenericArg extends ActionArg
{
	private String text = "";

	public GenericArg()
	{
	}

	/**
	 * A null node gives an empty value.
	 */
	public GenericArg(ActionDataReader node)
	{
		super(node, "Generic", 1);

		if (node != null && node.has("val"))
			text = node.getString("val");
	}

	public final String getText()
	{
		return text;
	}

	@Override
	public final ActionDataReader createTab(int version)
	{
		ActionDataReader node = new ActionDataReader("Generic", 1);
		writeBase(node);
		if (text.length() > 0)
			node.putString("val", text);
		return node;
	}
}
