package net.ixletro.android.tasker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The packed object store that the model classes load from and save to: a class name and version,
 * string values and nested stores under keys, and per-key attributes. Its text form is XML
 * (serialize and the String constructor), and toBundle and the Bundle constructor carry it
 * between activities.
 */
public class ActionDataReader
{
	// Object elements carry these two attributes; value elements never do.
	private static final String CLASS_ATTR = "cls";
	private static final String VERSION_ATTR = "ver";
	private static final String ROOT_TAG = "obj";

	// Bundle keys of the header and the attributes. A leading dot keeps them apart from the
	// keys, which must be XML names.
	private static final String BUNDLE_CLASS = ".cls";
	private static final String BUNDLE_VERSION = ".ver";
	private static final String BUNDLE_ATTRS = ".attr";

	private String className;
	private int version;

	// Each value is a String or a nested ActionDataReader, in the order they were put.
	private final Map<String, Object> entries = new LinkedHashMap<String, Object>();
	private final Map<String, Map<String, String>> attributes = new LinkedHashMap<String, Map<String, String>>();

	public ActionDataReader(String className, int version)
	{
		this.className = className;
		this.version = version;
	}

	/**
	 * Reads the text form written by serialize.
	 */
	public ActionDataReader(String text)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(text));
			parser.nextTag();
			readElement(parser);
		}
		catch (XmlPullParserException e)
		{
			throw new IllegalArgumentException("ActionDataReader: bad text form", e);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("ActionDataReader: bad text form", e);
		}
	}

	/**
	 * Reads the bundle written by toBundle.
	 */
	public ActionDataReader(Bundle bundle)
	{
		this.className = bundle.getString(BUNDLE_CLASS);
		this.version = bundle.getInt(BUNDLE_VERSION);

		for (String key : bundle.keySet())
		{
			if (key.startsWith("."))
				continue;
			Object value = bundle.get(key);
			if (value instanceof Bundle)
				entries.put(key, new ActionDataReader((Bundle) value));
			else
				entries.put(key, (String) value);
		}

		Bundle attrs = bundle.getBundle(BUNDLE_ATTRS);
		if (attrs != null)
		{
			for (String key : attrs.keySet())
			{
				Bundle keyAttrs = attrs.getBundle(key);
				for (String name : keyAttrs.keySet())
					setAttribute(key, name, keyAttrs.getString(name));
			}
		}
	}

	/**
	 * Key of element i of a list stored under prefix, as putList writes it: "arg" and 2 give
	 * "arg2".
	 */
	public static String argKey(String prefix, int i)
	{
		return prefix + i;
	}

	public final String getClassName()
	{
		return className;
	}

	public final int getVersion()
	{
		return version;
	}

	/**
	 * Refuses a store of another class, or one written by a newer format than maxVersion. Returns
	 * the stored version, so that the caller can convert older forms.
	 */
	public final int checkTypeAndVersion(String expectedClass, int maxVersion)
	{
		if (!expectedClass.equals(className))
			throw new IllegalArgumentException("ActionDataReader: expected class " + expectedClass + ", got " + className);
		if (version > maxVersion)
			throw new IllegalArgumentException("ActionDataReader: " + className + " version " + version + " is newer than " + maxVersion);
		return version;
	}

	public final boolean has(String key)
	{
		return entries.containsKey(key);
	}

	public final void remove(String key)
	{
		entries.remove(key);
		attributes.remove(key);
	}

	/**
	 * A null value stores nothing, so a later getString gives null, as for a key never put.
	 */
	public final void putString(String key, String value)
	{
		if (value == null)
			entries.remove(key);
		else
			entries.put(key, value);
	}

	/**
	 * Null for a missing key or one that holds a nested store.
	 */
	public final String getString(String key)
	{
		Object value = entries.get(key);
		return (value instanceof String) ? (String) value : null;
	}

	public final String getStringOrDefault(String key, String def)
	{
		return has(key) ? getString(key) : def;
	}

	public final void putInt(String key, int value)
	{
		entries.put(key, Integer.toString(value));
	}

	/**
	 * For a key that must be there: a missing one throws NumberFormatException.
	 */
	public final int getInt(String key)
	{
		return Integer.parseInt(getString(key));
	}

	public final int getInt(String key, int def)
	{
		return has(key) ? getInt(key) : def;
	}

	public final void putLong(String key, long value)
	{
		entries.put(key, Long.toString(value));
	}

	/**
	 * For a key that must be there: a missing one throws NumberFormatException.
	 */
	public final long getLong(String key)
	{
		return Long.parseLong(getString(key));
	}

	public final long getLong(String key, long def)
	{
		return has(key) ? getLong(key) : def;
	}

	public final void putBoolean(String key, boolean value)
	{
		entries.put(key, Boolean.toString(value));
	}

	/**
	 * A missing key reads as false.
	 */
	public final boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(getString(key));
	}

	public final boolean getBoolean(String key, boolean def)
	{
		return has(key) ? getBoolean(key) : def;
	}

	/**
	 * Stores a set of ints as a comma-separated list, e.g. "1,5,12".
	 */
	public final void putSet(String key, Set<?> values)
	{
		putString(key, TextUtils.join(",", values));
	}

	/**
	 * The ints stored by putSet. A missing key gives an empty set.
	 */
	public final Set<Integer> getSet(String key)
	{
		Set<Integer> result = new HashSet<Integer>();
		String joined = getString(key);
		if (!TextUtils.isEmpty(joined))
		{
			for (String part : joined.split(","))
				result.add(Integer.valueOf(part));
		}
		return result;
	}

	public final void setAttribute(String key, String name, String value)
	{
		Map<String, String> keyAttrs = attributes.get(key);
		if (keyAttrs == null)
		{
			keyAttrs = new LinkedHashMap<String, String>();
			attributes.put(key, keyAttrs);
		}
		keyAttrs.put(name, value);
	}

	/**
	 * Null when the key has no such attribute.
	 */
	public final String getAttribute(String key, String name)
	{
		Map<String, String> keyAttrs = attributes.get(key);
		return (keyAttrs == null) ? null : keyAttrs.get(name);
	}

	public final void putChild(String key, ActionDataReader child)
	{
		entries.put(key, child);
	}

	/**
	 * The nested store under key, or null when there is none.
	 */
	public final ActionDataReader readArg(String key)
	{
		Object value = entries.get(key);
		return (value instanceof ActionDataReader) ? (ActionDataReader) value : null;
	}

	/**
	 * Packs each element with createTab(flags) under argKey(key, index), from index 0 up.
	 */
	public final void putList(String key, List list, int flags)
	{
		for (int i = 0; i < list.size(); i++)
			putChild(argKey(key, i), ((TabFactory) list.get(i)).createTab(flags));
	}

	public final Bundle toBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_CLASS, className);
		bundle.putInt(BUNDLE_VERSION, version);

		for (Map.Entry<String, Object> entry : entries.entrySet())
		{
			if (entry.getValue() instanceof ActionDataReader)
				bundle.putBundle(entry.getKey(), ((ActionDataReader) entry.getValue()).toBundle());
			else
				bundle.putString(entry.getKey(), (String) entry.getValue());
		}

		if (!attributes.isEmpty())
		{
			Bundle attrs = new Bundle();
			for (Map.Entry<String, Map<String, String>> entry : attributes.entrySet())
			{
				Bundle keyAttrs = new Bundle();
				for (Map.Entry<String, String> attr : entry.getValue().entrySet())
					keyAttrs.putString(attr.getKey(), attr.getValue());
				attrs.putBundle(entry.getKey(), keyAttrs);
			}
			bundle.putBundle(BUNDLE_ATTRS, attrs);
		}
		return bundle;
	}

	/**
	 * The XML text form, one element a line, indented by indent tabs at the top level. Each key
	 * is an element: a value with its attributes and the value as text, a nested store with its
	 * class and version.
	 */
	public final String serialize(int indent)
	{
		StringBuilder sb = new StringBuilder();
		writeElement(sb, ROOT_TAG, indent);
		return sb.toString();
	}

	private void writeElement(StringBuilder sb, String tag, int indent)
	{
		appendIndent(sb, indent);
		sb.append('<').append(tag)
			.append(' ').append(CLASS_ATTR).append("=\"").append(escape(className, true)).append('"')
			.append(' ').append(VERSION_ATTR).append("=\"").append(version).append("\">\n");

		for (Map.Entry<String, Object> entry : entries.entrySet())
		{
			String key = entry.getKey();
			if (entry.getValue() instanceof ActionDataReader)
			{
				((ActionDataReader) entry.getValue()).writeElement(sb, key, indent + 1);
				continue;
			}

			appendIndent(sb, indent + 1);
			sb.append('<').append(key);
			Map<String, String> keyAttrs = attributes.get(key);
			if (keyAttrs != null)
			{
				for (Map.Entry<String, String> attr : keyAttrs.entrySet())
					sb.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue(), true)).append('"');
			}
			sb.append('>').append(escape((String) entry.getValue(), false)).append("</").append(key).append(">\n");
		}

		appendIndent(sb, indent);
		sb.append("</").append(tag).append(">\n");
	}

	/**
	 * Reads the object element the parser stands on, and leaves the parser on its end tag.
	 */
	private void readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		className = parser.getAttributeValue(null, CLASS_ATTR);
		version = Integer.parseInt(parser.getAttributeValue(null, VERSION_ATTR));

		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String key = parser.getName();
			if (parser.getAttributeValue(null, CLASS_ATTR) != null)
			{
				ActionDataReader child = new ActionDataReader(null, 0);
				child.readElement(parser);
				entries.put(key, child);
			}
			else
			{
				for (int i = 0; i < parser.getAttributeCount(); i++)
					setAttribute(key, parser.getAttributeName(i), parser.getAttributeValue(i));
				entries.put(key, parser.nextText());
			}
		}
	}

	private static void appendIndent(StringBuilder sb, int indent)
	{
		for (int i = 0; i < indent; i++)
			sb.append('\t');
	}

	/**
	 * Escapes the markup characters, and the carriage return, which a parser would otherwise turn
	 * into a newline. In attributes newline and tab are escaped too, which a parser would turn
	 * into spaces.
	 */
	private static String escape(String s, boolean attribute)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
				case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
}
