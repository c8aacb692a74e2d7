package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Argument holding a Bundle, such as the settings a plugin hands back, stored as "Bundle"
 * version 1. Each entry is written as a child node with its key, type and value. Only strings,
 * numbers, booleans, string arrays and nested bundles can be stored; a bundle with other values
 * is not valid.
 */
public class BundleArg extends ActionArg
{
	private static final String ENTRY_TYPE = "BundleEntry";

	private Bundle bundle = null;

	public BundleArg()
	{
	}

	/**
	 * A null node, or one without a bundle, gives an argument without a bundle.
	 */
	public BundleArg(ActionDataReader node)
	{
		super(node, "Bundle", 1);

		if (node != null && node.has("val"))
			bundle = readBundle(node.readArg("val"));
	}

	public final boolean hasBundle()
	{
		return bundle != null;
	}

	public final void setBundle(Bundle b)
	{
		bundle = b;
	}

	/**
	 * True when there is a bundle and createTab can store every value in it.
	 */
	public final boolean isValid()
	{
		return bundle != null && isStorable(bundle);
	}

	/**
	 * A copy of the bundle, or null when there is none. With a context, variables in the string
	 * values are replaced, using localVars for local ones; onlyKeys, when not null, limits the
	 * replacement to those keys.
	 */
	public final Bundle getBundle(Context context, Bundle localVars, Set onlyKeys)
	{
		if (bundle == null)
			return null;

		Bundle copy = new Bundle(bundle);
		if (context != null)
		{
			for (String key : copy.keySet())
			{
				Object value = copy.get(key);
				if (value instanceof String && (onlyKeys == null || onlyKeys.contains(key)))
					copy.putString(key, VariableUtil.replaceVariables(context, (String) value, localVars));
			}
		}
		return copy;
	}

	/**
	 * "key=value" for each entry, sorted by key, or "" without a bundle.
	 */
	public final String getSummary()
	{
		if (bundle == null)
			return "";

		List<String> keys = new ArrayList<String>(bundle.keySet());
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (String key : keys)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(key).append("=").append(String.valueOf(bundle.get(key)));
		}
		return sb.toString();
	}

	@Override
	public final ActionDataReader createTab(int version)
	{
		ActionDataReader node = new ActionDataReader("Bundle", 1);
		writeBase(node);
		if (bundle != null)
			node.putChild("val", writeBundle(bundle));
		return node;
	}

	private static boolean isStorable(Bundle b)
	{
		for (String key : b.keySet())
		{
			Object value = b.get(key);
			if (value instanceof Bundle)
			{
				if (!isStorable((Bundle) value))
					return false;
			}
			else if (typeOf(value) == null)
				return false;
		}
		return true;
	}

	// the stored type name of a plain value, null for a value that cannot be stored
	private static String typeOf(Object value)
	{
		if (value instanceof String)
			return "s";
		else if (value instanceof Integer)
			return "i";
		else if (value instanceof Long)
			return "l";
		else if (value instanceof Boolean)
			return "b";
		else if (value instanceof Float)
			return "f";
		else if (value instanceof Double)
			return "d";
		else if (value instanceof String[])
			return "sa";
		else
			return null;
	}

	/**
	 * Values that cannot be stored are logged and left out.
	 */
	private static ActionDataReader writeBundle(Bundle b)
	{
		ActionDataReader node = new ActionDataReader("Bundle", 1);
		int i = 0;
		for (String key : b.keySet())
		{
			Object value = b.get(key);
			ActionDataReader entry = new ActionDataReader(ENTRY_TYPE, 1);
			entry.putString("key", key);
			if (value instanceof Bundle)
			{
				entry.putString("type", "bundle");
				entry.putChild("val", writeBundle((Bundle) value));
			}
			else
			{
				String type = typeOf(value);
				if (type == null)
				{
					Logger.warn("BundleArg", "cannot store value of key " + key);
					continue;
				}
				entry.putString("type", type);
				if (value instanceof String[])
				{
					String[] items = (String[]) value;
					entry.putInt("count", items.length);
					for (int j = 0; j < items.length; j++)
						entry.putString(ActionDataReader.argKey("item", j), items[j]);
				}
				else
					entry.putString("val", String.valueOf(value));
			}
			node.putChild(ActionDataReader.argKey("entry", i), entry);
			i++;
		}
		return node;
	}

	private static Bundle readBundle(ActionDataReader node)
	{
		Bundle b = new Bundle();
		for (int i = 0; node.has(ActionDataReader.argKey("entry", i)); i++)
		{
			ActionDataReader entry = node.readArg(ActionDataReader.argKey("entry", i));
			String key = entry.getString("key");
			String type = entry.getString("type");
			String value = entry.getString("val");

			if (type.equals("bundle"))
				b.putBundle(key, readBundle(entry.readArg("val")));
			else if (type.equals("s"))
				b.putString(key, value);
			else if (type.equals("i"))
				b.putInt(key, Integer.parseInt(value));
			else if (type.equals("l"))
				b.putLong(key, Long.parseLong(value));
			else if (type.equals("b"))
				b.putBoolean(key, Boolean.parseBoolean(value));
			else if (type.equals("f"))
				b.putFloat(key, Float.parseFloat(value));
			else if (type.equals("d"))
				b.putDouble(key, Double.parseDouble(value));
			else if (type.equals("sa"))
			{
				String[] items = new String[entry.getInt("count")];
				for (int j = 0; j < items.length; j++)
					items[j] = entry.getString(ActionDataReader.argKey("item", j));
				b.putStringArray(key, items);
			}
			else
				Logger.warn("BundleArg", "unknown stored type " + type + " of key " + key);
		}
		return b;
	}
}
