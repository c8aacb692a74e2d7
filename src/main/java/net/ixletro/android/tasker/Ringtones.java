/*
 * Converts between ringtone titles and URIs, and reads or sets the system default ringtone for a
 * given RingtoneManager type. titleToUri looks a title up in the internal media store, then the
 * external one, then the RingtoneManager cursor. uriToTitle goes the other way, choosing its
 * lookup by URI scheme, and getDefaultTitle feeds the system default URI into it. Each lookup
 * builds a fresh RingtoneManager through createManager.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

final public class Ringtones {

	public static Uri titleToUri(Context context, int type, String title) {
		final String Tag = "Ringtones";
		Logger.info(Tag, "titleToUri: " + title);

		Uri uri = null;

		RingtoneManager rm = createManager(context, type);

		// "Silent" maps to a null URI, which mirrors uriToTitle turning a null URI into "Silent";
		// it is also null when no source has the title.
		if (! title.equals("Silent")) {
			// try internal storage
			String id = TaskerUtils.queryLookupColumn(context.getContentResolver(), Media.INTERNAL_CONTENT_URI, Media.TITLE, title, Media._ID); 
			if (id != null)
				uri = Uri.parse(Media.INTERNAL_CONTENT_URI + "/" + id);
			else {
				Logger.info(Tag, "no matching internal URI, try external");

				id = TaskerUtils.queryLookupColumn(context.getContentResolver(), Media.EXTERNAL_CONTENT_URI, Media.TITLE, title, Media._ID); 
				if (id != null)
					uri = Uri.parse(Media.EXTERNAL_CONTENT_URI + "/" + id);
				else {
					Logger.info(Tag, "still no uri, try ringtone manager");

					// The manager's URI column holds a base URI, so the row id is appended to form
					// each ringtone URI, the same form uriToTitle compares against.
					Cursor cursor = rm.getCursor();
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String fileTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

							if (fileTitle.equals(title)) {
								uri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) +
										"/" + cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
								break;
							}
						}
						// Closed after the loop, including when the loop exits early through
						// break.
						cursor.close();
					} else
						Logger.error(Tag, "titleToUri: null cursor");
				}
			}
		}

		return uri;
	}


	public static String getDefaultTitle(Context context, int type) {
		final String Tag = "Ringtones";
		String title = null;
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
		Logger.info(Tag, "actual default uri: " + uri);
		// A null default URI gives a null title here, whereas passing null to uriToTitle would
		// give "Silent".
		title = (uri == null) ? null : uriToTitle(context, type, uri);
		return title;
	}


	public static void setDefaultRingtone(Context context, int type, Uri uri) {
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
	}


	/**
	 * The type limits the cursor to the given RingtoneManager category, and DRM inclusion widens
	 * which entries it lists.
	 */
	private static RingtoneManager createManager(Context context, int type) {
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(type);
		rm.setIncludeDrm(true);
		rm.setStopPreviousRingtone(true);
		return rm;
	}


	public static String uriToTitle(Context context, int type, Uri uri) {
		final String Tag = "Ringtones";
		Logger.info(Tag, "uriToTitle: " + uri);

		// Stays empty when the fallback cursor finds no match or is null.
		String title = "";
		RingtoneManager rm = createManager(context, type);

		if (uri == null)
			title = "Silent";
		else if (uri.getScheme().equals("content")) {
			title = TaskerUtils.queryString(context.getContentResolver(), uri, Media.TITLE);
			if (title == null) {
				// must be silent ringtone
				Logger.info(Tag, "no title, return silent ringtone ");
				title = "";
			}
		} else if (uri.getScheme().equals("file")) {
			// search for file in external store
			title = TaskerUtils.queryLookupColumn(context.getContentResolver(), Media.EXTERNAL_CONTENT_URI,
					Media.DATA, Uri.decode(uri.getSchemeSpecificPart().replaceFirst("//", "")), Media.TITLE);
			if (title == null)
				title = "";
		} else {
			// Other schemes scan the manager's cursor, rebuilding each row as base URI plus "/"
			// plus id and comparing the result with the given URI.
			Cursor cursor = rm.getCursor();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Uri c = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX)
							+ "/" + cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
					if (c.equals(uri)) {
						title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
						break;
					}
				}
				cursor.close();
			} else 
				Logger.error(Tag, "uriToTitle: null cursor");
		}
		return title;
	}
}
