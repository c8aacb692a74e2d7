package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Phone numbers against user patterns, with the contacts provider to match a number by its
 * contact's name as well.
 */
public final class ResolverUtil
{
	/**
	 * True when the platform has the ContactsContract provider API (SDK 5 on).
	 */
	public static boolean hasContactsProvider()
	{
		return ReflectionMirror.classForName("android.provider.ContactsContract") != null;
	}

	/**
	 * The pattern is a ConditionEvaluator glob ("/" separates alternatives, a leading "!"
	 * negates). It matches when it matches the number itself or the display name of the contact
	 * the number belongs to.
	 */
	public static boolean matches(ContentResolver cr, String pattern, String number)
	{
		if (!TextUtils.isEmpty(pattern) && pattern.charAt(0) == '!')
			return !matches(cr, pattern.substring(1), number);
		if (ConditionEvaluator.globMatch(pattern, number))
			return true;
		String name = getContactName(cr, number);
		return (name != null) && ConditionEvaluator.globMatch(pattern, name);
	}

	/**
	 * Display name of the first contact with that number, or null when there is none or the
	 * contacts cannot be read.
	 */
	private static String getContactName(ContentResolver cr, String number)
	{
		String name = null;
		if (!TextUtils.isEmpty(number) && hasContactsProvider())
		{
			Cursor cursor = null;
			try
			{
				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.moveToFirst())
					name = cursor.getString(0);
			}
			catch (SecurityException e)
			{
				Logger.warn("ResolverUtil", "contact lookup: " + e.toString());
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		return name;
	}
}
