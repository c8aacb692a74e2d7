package net.ixletro.android.tasker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named settings for a generated child app, kept with a project as its extras: each line of the
 * config text gives one name and value, and the item remembers the line it came from so that an
 * error can point at it. Stored under the project's "extras" key.
 */
public class ConfigItem
{
	private static final String KEY = "extras";
	private static final String TYPE = "ConfigItem";
	private static final int VERSION = 1;

	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final int lineNumber;

	public ConfigItem(int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public void put(String name, String value)
	{
		values.put(name, value);
	}

	public String get(String name)
	{
		return values.get(name);
	}

	/**
	 * The names, in the order they were put.
	 */
	public java.util.Set<String> getNames()
	{
		return values.keySet();
	}

	/**
	 * Null when the state holds no extras.
	 */
	public static ConfigItem fromState(ActionDataReader state)
	{
		ActionDataReader node = state.readArg(KEY);
		if (node == null)
			return null;

		node.checkTypeAndVersion(TYPE, VERSION);
		ConfigItem item = new ConfigItem(node.getInt("line", -1));
		for (int i = 0; node.has(ActionDataReader.argKey("n", i)); i++)
			item.put(node.getString(ActionDataReader.argKey("n", i)), node.getStringOrDefault(ActionDataReader.argKey("v", i), ""));
		return item;
	}

	/**
	 * A null item writes nothing.
	 */
	public static void addToState(ActionDataReader state, ConfigItem item)
	{
		if (item == null)
			return;

		ActionDataReader node = new ActionDataReader(TYPE, VERSION);
		if (item.lineNumber != -1)
			node.putInt("line", item.lineNumber);
		int i = 0;
		for (Map.Entry<String, String> entry : item.values.entrySet())
		{
			node.putString(ActionDataReader.argKey("n", i), entry.getKey());
			node.putString(ActionDataReader.argKey("v", i), entry.getValue());
			i++;
		}
		state.putChild(KEY, node);
	}
}
