/*
 * Keeps a gradient's settings as plain fields with defaults that subclasses read and set through
 * final accessors. To draw, a subclass calls makeGradientPaint with the area to fill. That call
 * expands each colour string's variables, parses the result, picks a shader spanning the area for
 * the direction, and wraps it in an anti-aliased paint. A new shader and paint are built on each
 * call, so changed colours or variable values show the next time it runs.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * The gradient fill of a shape element or element background: a direction, start and end
 * colours and an optional centre colour at percent of the way from start to end. Colours are
 * colour strings and may hold variables, which are expanded when the shape is drawn.
 */
public abstract class Shape
{
	private GradientDirection direction = GradientDirection.LinearVertical;
	private String startColour = "#FF3F3F3F";
	private String endColour = "#FFBFBFBF";
	private String centreColour = "";
	private int percent = 50;

	/**
	 * Names follow the enum's declaration order, so an index picked from this array matches the
	 * direction's ordinal.
	 */
	public static String[] getDirectionNames(Resources res)
	{
		GradientDirection[] values = GradientDirection.values();
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++)
			names[i] = values[i].toString();
		return names;
	}

	public final GradientDirection getDirection() { return direction; }
	public final void setDirection(GradientDirection direction) { this.direction = direction; }

	public final String getStartColour() { return startColour; }
	public final void setStartColour(String colour) { startColour = colour; }

	public final String getEndColour() { return endColour; }
	public final void setEndColour(String colour) { endColour = colour; }

	public final String getCentreColour() { return centreColour; }
	public final void setCentreColour(String colour) { centreColour = colour; }

	public final int getPercent() { return percent; }
	public final void setPercent(int percent) { this.percent = percent; }

	protected static int expandColour(Context context, String colour)
	{
		return Colors.parseColor(TaskElement.expandParam(context, colour, PrefsHelper.getVarSettings()));
	}

	/**
	 * A paint that fills area with the gradient.
	 */
	protected final Paint makeGradientPaint(Context context, RectF area)
	{
		int start = expandColour(context, startColour);
		int end = expandColour(context, endColour);

		int[] colours;
		float[] positions;
		// Without a centre colour the two colours spread evenly, since null positions let the
		// shader space them itself.
		if (centreColour == null || centreColour.length() == 0)
		{
			colours = new int[] { start, end };
			positions = null;
		}
		else
		{
			colours = new int[] { start, expandColour(context, centreColour), end };
			// The percent is clamped to 0..100 before scaling, e.g. 30 gives 0.3 and 150 gives
			// 1.0, so the middle stop never leaves the 0..1 range.
			positions = new float[] { 0f, Math.max(0, Math.min(100, percent)) / 100f, 1f };
		}

		Shader shader;
		switch (direction)
		{
		case LinearHorizontal:
			shader = new LinearGradient(area.left, area.top, area.right, area.top, colours, positions, Shader.TileMode.CLAMP);
			break;
		case LinearTopLeft:
			shader = new LinearGradient(area.left, area.top, area.right, area.bottom, colours, positions, Shader.TileMode.CLAMP);
			break;
		case LinearTopRight:
			// Runs diagonally from the top-right corner to the bottom-left one.
			shader = new LinearGradient(area.right, area.top, area.left, area.bottom, colours, positions, Shader.TileMode.CLAMP);
			break;
		case Radial:
			shader = new RadialGradient(area.centerX(), area.centerY(),
					Math.max(1f, Math.max(area.width(), area.height()) / 2), colours, positions, Shader.TileMode.CLAMP);
			break;
		case LinearVertical:
		default:
			shader = new LinearGradient(area.left, area.top, area.left, area.bottom, colours, positions, Shader.TileMode.CLAMP);
			break;
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		return paint;
	}
}
