package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The shape of a rectangle element, also used as the background of other elements: a rounded
 * rectangle painted with the gradient, drawn filled, as an outline or both (style, an ordinal of
 * Paint.Style), with an optional border. Corner radius, border width and inset are in dp.
 */
public final class GradientStyle extends Shape
{
	private int radius = 0;
	private int style = 0;
	private int borderWidth = 0;
	private String borderColour = "";
	private int inset = 0;

	public GradientStyle()
	{
	}

	public static String[] getStyleNames(Resources res)
	{
		Paint.Style[] values = Paint.Style.values();
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++)
			names[i] = values[i].toString();
		return names;
	}

	public int getRadius() { return radius; }
	public void setRadius(int radius) { this.radius = radius; }

	public int getStyle() { return style; }
	public void setStyle(int style) { this.style = style; }

	public int getStrokeWidth() { return borderWidth; }
	public void setBorderWidth(int width) { borderWidth = width; }

	public void setBorderColour(String colour) { borderColour = colour; }

	/**
	 * Space left clear around the shape, on every side.
	 */
	public void setInset(int inset) { this.inset = inset; }

	/**
	 * Null for an empty size. pixelWidth is the number of pixels per dp.
	 */
	public Bitmap render(Context context, int width, int height, float pixelWidth)
	{
		Bitmap bitmap = null;
		if (width > 0 && height > 0)
			bitmap = BitmapLoader.createBitmap(width, height);

		if (bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap);
			float cornerRadius = radius * pixelWidth;
			float border = borderWidth * pixelWidth;
			Paint.Style paintStyle = Paint.Style.values()[Math.max(0, Math.min(style, Paint.Style.values().length - 1))];

			// a stroke is drawn centred on its path, so the path is moved in by half of it
			float strokeWidth = Math.max(1f, border);
			float edge = inset * pixelWidth + (paintStyle == Paint.Style.FILL ? 0 : strokeWidth / 2);
			RectF area = new RectF(edge, edge, width - edge, height - edge);

			Paint paint = makeGradientPaint(context, area);
			paint.setStyle(paintStyle);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(area, cornerRadius, cornerRadius, paint);

			if (border > 0 && borderColour != null && borderColour.length() > 0)
			{
				float borderEdge = inset * pixelWidth + border / 2;
				RectF borderArea = new RectF(borderEdge, borderEdge, width - borderEdge, height - borderEdge);
				Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(border);
				borderPaint.setColor(expandColour(context, borderColour));
				canvas.drawRoundRect(borderArea, cornerRadius, cornerRadius, borderPaint);
			}
		}
		return bitmap;
	}
}
