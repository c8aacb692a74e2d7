package net.ixletro.android.tasker;

import java.util.List;

/**
 * The parameter spec of a scene element type. The arguments come as a flat list of groups of
 * fieldsPerArg values: kind (0 int, 1 string, 3 bool, 4 image, 6 scene), label string id, value
 * spec (see ValueUtil) and privacy (1 private, 0 public). Parameter 0 of every element is its
 * name. The element keeps the values themselves, in a list in parameter order.
 */
public final class ElementSpec
{
	private final int[] argTypes;
	private final int[] labelIds;
	private final String[] argSpecs;
	private final int[] privacy;

	public ElementSpec(int fieldsPerArg, Object... args)
	{
		int count = args.length / fieldsPerArg;
		argTypes = new int[count];
		labelIds = new int[count];
		argSpecs = new String[count];
		privacy = new int[count];

		for (int i = 0; i < count; i++)
		{
			int base = i * fieldsPerArg;
			argTypes[i] = (Integer) args[base];
			labelIds[i] = (Integer) args[base + 1];
			argSpecs[i] = (String) args[base + 2];
			privacy[i] = (Integer) args[base + 3];
		}
	}

	public int getArgCount()
	{
		return argTypes.length;
	}

	public int getArgType(int i)
	{
		return argTypes[i];
	}

	public int getLabelId(int i)
	{
		return labelIds[i];
	}

	public String getArgSpec(int i)
	{
		return argSpecs[i];
	}

	/**
	 * The privacy a parameter has when its value sets none of its own.
	 */
	public Visibility getDefaultVisibility(int i)
	{
		return privacy[i] == 1 ? Visibility.Private : Visibility.Public;
	}

	/**
	 * Fills values with one new value per parameter, at its starting value.
	 */
	public void initArgs(List values)
	{
		for (int i = 0; i < getArgCount(); i++)
			values.add(createArg(i));
	}

	/**
	 * Appends parameter i read from node, or a new one at its starting value when node is null
	 * (data saved before the parameter existed).
	 */
	public void readArg(int i, ActionDataReader node, List values)
	{
		if (node == null)
			values.add(createArg(i));
		else
		{
			switch (argTypes[i])
			{
			case 0: values.add(new IntArg(node)); break;
			case 1: values.add(new StringItem(node, false)); break;
			case 3: values.add(new BoolArg(node)); break;
			case 4: values.add(new ImageArgIcon(node)); break;
			case 6: values.add(new SceneElement(node)); break;
			default:
				Logger.warn("ElementSpec", "readArg: unknown type " + argTypes[i] + " of param " + i);
				values.add(new GenericArg(node));
				break;
			}
		}
	}

	/**
	 * Writes each value under key "arg" index.
	 */
	public void writeArgs(ActionDataReader node, List values, int version)
	{
		for (int i = 0; i < values.size(); i++)
			node.putChild(ActionDataReader.argKey("arg", i), ((ActionArg) values.get(i)).createTab(version));
	}

	private ActionArg createArg(int i)
	{
		switch (argTypes[i])
		{
		case 0: return new IntArg(ValueUtil.getDefault(argSpecs[i]));
		case 1: return new StringItem("");
		case 3: return new BoolArg(0);
		case 4: return new ImageArgIcon();
		case 6: return new SceneElement();
		default: return new GenericArg();
		}
	}
}
