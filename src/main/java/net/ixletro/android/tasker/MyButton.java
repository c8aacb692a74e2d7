package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.Button;

/**
 * The view of a button element: a button that also draws an icon, scaled to fit the button's
 * content area, at the side given by setBitmapPos (or in the middle).
 */
public class MyButton extends Button
{
	private Bitmap icon = null;
	private Alignment bitmapPos = Alignment.Centre;
	private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MyButton(Context context)
	{
		super(context);
	}

	public static String[] getAlignmentLabels(Resources res)
	{
		Alignment[] values = Alignment.values();
		String[] labels = new String[values.length];
		for (int i = 0; i < values.length; i++)
			labels[i] = values[i].toString();
		return labels;
	}

	public static int alignmentToGravity(Alignment a)
	{
		int gravity;
		switch (a)
		{
		case Left: gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; break;
		case Right: gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; break;
		case Top: gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; break;
		case Bottom: gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; break;
		case Centre:
		default: gravity = Gravity.CENTER; break;
		}
		return gravity;
	}

	/**
	 * Where the icon goes when the button also shows text aligned at a: on the opposite side, so
	 * the two don't overlap. Centred text puts the icon above it.
	 */
	public static Alignment adjustGravityForText(Alignment a)
	{
		Alignment pos;
		switch (a)
		{
		case Left: pos = Alignment.Right; break;
		case Right: pos = Alignment.Left; break;
		case Top: pos = Alignment.Bottom; break;
		case Bottom: pos = Alignment.Top; break;
		case Centre:
		default: pos = Alignment.Top; break;
		}
		return pos;
	}

	public void setBitmapPos(Alignment pos)
	{
		bitmapPos = pos;
		invalidate();
	}

	/**
	 * Null removes the icon.
	 */
	public void setIcon(Bitmap bitmap)
	{
		icon = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (icon != null && !icon.isRecycled())
		{
			int left = getPaddingLeft(), top = getPaddingTop();
			int right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
			int areaWidth = right - left, areaHeight = bottom - top;

			if (areaWidth > 0 && areaHeight > 0)
			{
				// keep the icon's aspect ratio; beside text it takes the full height (or width
				// above and below text) but at most half of the other side
				float scale;
				if (bitmapPos == Alignment.Left || bitmapPos == Alignment.Right)
					scale = Math.min((float) areaHeight / icon.getHeight(), (areaWidth / 2f) / icon.getWidth());
				else if (bitmapPos == Alignment.Top || bitmapPos == Alignment.Bottom)
					scale = Math.min((float) areaWidth / icon.getWidth(), (areaHeight / 2f) / icon.getHeight());
				else
					scale = Math.min((float) areaWidth / icon.getWidth(), (float) areaHeight / icon.getHeight());

				int w = Math.max(1, (int) (icon.getWidth() * scale));
				int h = Math.max(1, (int) (icon.getHeight() * scale));

				int x, y;
				switch (bitmapPos)
				{
				case Left: x = left; y = top + (areaHeight - h) / 2; break;
				case Right: x = right - w; y = top + (areaHeight - h) / 2; break;
				case Top: x = left + (areaWidth - w) / 2; y = top; break;
				case Bottom: x = left + (areaWidth - w) / 2; y = bottom - h; break;
				case Centre:
				default: x = left + (areaWidth - w) / 2; y = top + (areaHeight - h) / 2; break;
				}

				canvas.drawBitmap(icon, null, new Rect(x, y, x + w, y + h), iconPaint);
			}
		}
	}
}
