package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static bitmap creation, decoding and saving. Decoding reads the image size first and then
 * subsamples by a power of two, so large images are never loaded in full just to be shown small.
 * Failures are logged and give null or false.
 */
public final class BitmapLoader
{
	private static final String TAG = "BitmapLoader";

	/**
	 * A blank ARGB_8888 bitmap, so drawing on it keeps alpha and smooth gradients. Null when the
	 * size is not positive or memory runs out.
	 */
	public static Bitmap createBitmap (int width, int height)
	{
		Bitmap bitmap = null;

		try
		{
			bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
		}
		catch (IllegalArgumentException e)
		{
			Logger.error (TAG, "createBitmap: " + width + "x" + height + ": " + e.toString());
		}
		catch (OutOfMemoryError e)
		{
			Logger.error (TAG, "createBitmap: " + width + "x" + height + ": out of memory");
		}

		return bitmap;
	}

	/**
	 * Decodes the image at uri (content, file or android.resource scheme), subsampled to fit
	 * width x height. The tag names the caller in log messages. Null when uri is null or the image
	 * cannot be read or decoded.
	 */
	public static Bitmap fromUri (Context context, Uri uri, int width, int height, String tag)
	{
		Bitmap bitmap = null;

		if (uri == null)
			Logger.warn (TAG, tag + ": fromUri: null uri");
		else
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decodeStream (context, uri, options);

				if ((options.outWidth <= 0) || (options.outHeight <= 0))
					Logger.warn (TAG, tag + ": fromUri: not an image: " + uri);
				else
				{
					options.inSampleSize = getSampleSize (options.outWidth, options.outHeight, width, height);
					options.inJustDecodeBounds = false;
					bitmap = decodeStream (context, uri, options);

					if (bitmap == null)
						Logger.warn (TAG, tag + ": fromUri: decode failed: " + uri);
				}
			}
			catch (Exception e)
			{
				Logger.logException (TAG, tag + ": fromUri: " + uri, e);
				bitmap = null;
			}
			catch (OutOfMemoryError e)
			{
				Logger.error (TAG, tag + ": fromUri: out of memory: " + uri);
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * Decodes a drawable resource, subsampled to fit width x height. Null when the resource is
	 * not a decodable image.
	 */
	public static Bitmap fromResource (Resources res, int resId, int width, int height)
	{
		Bitmap bitmap = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource (res, resId, options);

			options.inSampleSize = getSampleSize (options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource (res, resId, options);

			if (bitmap == null)
				Logger.warn (TAG, "fromResource: decode failed: " + resId);
		}
		catch (Resources.NotFoundException e)
		{
			Logger.warn (TAG, "fromResource: no resource: " + resId);
		}
		catch (OutOfMemoryError e)
		{
			Logger.error (TAG, "fromResource: out of memory: " + resId);
		}

		return bitmap;
	}

	/**
	 * Writes the bitmap to file in the given format. Quality (0-100) matters only for lossy
	 * formats. True only when the bitmap was compressed and the file closed without error.
	 */
	public static boolean saveBitmap (Bitmap bitmap, File file, BitmapFormat format, int quality)
	{
		boolean ok = false;
		OutputStream out = null;

		try
		{
			out = new FileOutputStream (file);
			ok = bitmap.compress (format.getCompressFormat(), quality, out);
			out.flush();
		}
		catch (IOException e)
		{
			Logger.logException (TAG, "saveBitmap: " + file, e);
			ok = false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Logger.logException (TAG, "saveBitmap: close: " + file, e);
					ok = false;
				}
			}
		}

		if (!ok)
			Logger.warn (TAG, "saveBitmap: failed: " + file);

		return ok;
	}

	/**
	 * The largest power of two that still leaves both sides at least the wanted size, e.g. 1000x800
	 * wanted at 200x200 gives 4 (250x200). A wanted size of 0 or less means no subsampling.
	 */
	private static int getSampleSize (int imageWidth, int imageHeight, int width, int height)
	{
		int sampleSize = 1;

		if ((width > 0) && (height > 0))
		{
			while (((imageWidth / (sampleSize * 2)) >= width)
					&& ((imageHeight / (sampleSize * 2)) >= height))
				sampleSize *= 2;
		}

		return sampleSize;
	}

	/**
	 * One decode pass over a freshly opened stream, closed afterwards. With inJustDecodeBounds set
	 * only the options' out fields are filled and null is returned.
	 */
	private static Bitmap decodeStream (Context context, Uri uri, BitmapFactory.Options options) throws IOException
	{
		Bitmap bitmap = null;
		InputStream in = context.getContentResolver().openInputStream (uri);

		if (in == null)
			Logger.warn (TAG, "decodeStream: no stream: " + uri);
		else
		{
			try
			{
				bitmap = BitmapFactory.decodeStream (in, null, options);
			}
			finally
			{
				in.close();
			}
		}

		return bitmap;
	}
}
