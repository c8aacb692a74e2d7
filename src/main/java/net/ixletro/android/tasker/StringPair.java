/*
 * A key and string value; the int form stores the number's decimal text.
 */
package net.ixletro.android.tasker;

public final class StringPair
{
	String key;
	String value;

	public StringPair(String k, String v)
	{
		key = k;
		value = v;
	}

	public StringPair(String k, int i)
	{
		key = k;
		value = String.valueOf(i);
	}
}
