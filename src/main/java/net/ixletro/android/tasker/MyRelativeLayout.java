package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.widget.RelativeLayout;

/**
 * The frame the scene editor draws over an element: a layout of the element's size whose edge is
 * drawn as a dotted line of the frame colour and width, and which holds the element's badges.
 */
public class MyRelativeLayout extends RelativeLayout
{
	private boolean frame = false;
	private FrameStyle currentStyle = null;
	private final Paint framePaint = new Paint();

	public MyRelativeLayout(Context context)
	{
		super(context);
		// a layout draws nothing of its own unless told to
		setWillNotDraw(false);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(1);
	}

	public void setFrame(boolean on)
	{
		frame = on;
		invalidate();
	}

	public void setFrameWidth(int width)
	{
		framePaint.setStrokeWidth(width);
		applyStyle(currentStyle);
	}

	public void setFrameStyle(FrameStyle style)
	{
		currentStyle = style;
		applyStyle(style);
	}

	private void applyStyle(FrameStyle style)
	{
		if (style == FrameStyle.ShortSquareDots)
		{
			// square dots as long as the line is wide, with gaps of the same size
			float w = Math.max(1f, framePaint.getStrokeWidth());
			framePaint.setStrokeCap(Paint.Cap.BUTT);
			framePaint.setPathEffect(new DashPathEffect(new float[] { w, w }, 0));
		}
		else
			framePaint.setPathEffect(null);
		invalidate();
	}

	public void setFrameColour(int colour)
	{
		framePaint.setColor(colour);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (frame)
		{
			// the stroke is centred on its path: keep it inside the view
			float half = framePaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
		}
	}
}
