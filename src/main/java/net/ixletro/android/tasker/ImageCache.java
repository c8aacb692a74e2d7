package net.ixletro.android.tasker;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the bitmaps that scene elements render (element images, backgrounds, slider thumbs),
 * grouped by the owner that shows them (an activity's instance tag), so that they can be freed
 * together when the owner goes away. Within an owner, a bitmap is kept under its group (the
 * scene) and key (element name plus "-udc", "-thumb" ...); a newer bitmap under the same key
 * replaces and frees the older one, which is no longer shown.
 */
public final class ImageCache
{
	private static final Map<String, Map<String, Bitmap>> owners = new HashMap<String, Map<String, Bitmap>>();

	private ImageCache()
	{
	}

	public static synchronized void store(String owner, String group, String key, Bitmap bitmap)
	{
		Map<String, Bitmap> bitmaps = owners.get(owner);
		if (bitmaps == null)
		{
			bitmaps = new HashMap<String, Bitmap>();
			owners.put(owner, bitmaps);
		}

		Bitmap old = bitmaps.put(group + "/" + key, bitmap);
		if (old != null && old != bitmap && !old.isRecycled())
			old.recycle();
	}

	/**
	 * Frees every bitmap stored for owner. The owner's views must no longer be shown.
	 */
	public static synchronized void release(String owner)
	{
		Map<String, Bitmap> bitmaps = owners.remove(owner);
		if (bitmaps != null)
		{
			for (Iterator<Bitmap> i = bitmaps.values().iterator(); i.hasNext(); )
			{
				Bitmap b = i.next();
				if (b != null && !b.isRecycled())
					b.recycle();
			}
			Logger.debug("ImageCache", "release " + owner + ": " + bitmaps.size() + " bitmaps");
		}
	}
}
