package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The shape of an oval element: an oval filling the element, painted with the gradient.
 */
public final class OvalShape extends Shape
{
	public OvalShape()
	{
	}

	/**
	 * Null for an empty size. pixelWidth (pixels per dp) is unused, as the oval has no stroke.
	 */
	public Bitmap render(Context context, int width, int height, float pixelWidth)
	{
		Bitmap bitmap = null;
		if (width > 0 && height > 0)
		{
			bitmap = BitmapLoader.createBitmap(width, height);
			if (bitmap != null)
			{
				RectF area = new RectF(0, 0, width, height);
				new Canvas(bitmap).drawOval(area, makeGradientPaint(context, area));
			}
		}
		return bitmap;
	}
}
