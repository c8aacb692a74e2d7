package net.ixletro.android.tasker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the data portal's files (definitions, capabilities, auto-backup) to the apps that get
 * its broadcasts: a content URI instead of a file URI, which apps of this target SDK may not pass
 * on, read-only, and only for files under the Tasker dir. The broadcasts grant read access.
 */
public class PortalFileProvider extends ContentProvider
{
	public static final String AUTHORITY = "net.ixletro.android.tasker.portal";

	/**
	 * The content URI of file: its absolute path under this provider's authority.
	 */
	public static Uri getUri(File file)
	{
		return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * The file of uri when it lies under the Tasker dir, else null.
	 */
	private static File getFile(Uri uri)
	{
		if (uri.getPath() == null)
			return null;
		try
		{
			File file = new File(uri.getPath()).getCanonicalFile();
			String dir = TaskerUtils.getTaskerDir().getCanonicalPath() + File.separator;
			return file.getPath().startsWith(dir) ? file : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = getFile(uri);
		if (file == null || !file.isFile())
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		File file = getFile(uri);
		if (file == null || !file.isFile())
			return null;
		String[] columns = (projection == null) ? new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE } : projection;
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i]))
				row[i] = file.getName();
			else if (OpenableColumns.SIZE.equals(columns[i]))
				row[i] = file.length();
		}
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return "text/xml";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read-only");
	}
}
