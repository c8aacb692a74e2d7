package net.ixletro.android.tasker;

import android.graphics.Bitmap;

/**
 * File formats BitmapLoader.saveBitmap can write, each tied to its Bitmap compress format.
 */
public enum BitmapFormat
{
	PNG (Bitmap.CompressFormat.PNG),
	JPEG (Bitmap.CompressFormat.JPEG),
	WEBP (Bitmap.CompressFormat.WEBP);

	private final Bitmap.CompressFormat compressFormat;

	BitmapFormat (Bitmap.CompressFormat compressFormat)
	{
		this.compressFormat = compressFormat;
	}

	public Bitmap.CompressFormat getCompressFormat()
	{
		return compressFormat;
	}
}
