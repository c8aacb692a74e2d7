package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The view of a slider element: a seek bar that can also run vertically (bottom is the lowest
 * value), counts from a minimum other than 0, and can show its values: the minimum and maximum
 * beside the bar and the current value above the thumb.
 */
public class MySeekBar extends SeekBar
{
	private Orientation orientation = Orientation.Horizontal;
	private double scale = 1.0;
	private int min = 0;
	private boolean showValues = false;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSeekBarChangeListener changeListener = null;

	public MySeekBar(Context context)
	{
		super(context);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16);
	}

	public static String[] getOrientationNames(Resources res)
	{
		Orientation[] values = Orientation.values();
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++)
			names[i] = values[i].toString();
		return names;
	}

	public void setOrientation(Orientation o)
	{
		if (o != orientation)
		{
			orientation = o;
			requestLayout();
			invalidate();
		}
	}

	private boolean isVertical()
	{
		return orientation == Orientation.Vertical;
	}

	/**
	 * The element's scale, applied to the gap between the bar and the value texts.
	 */
	public void setScale(double scale)
	{
		this.scale = scale;
		invalidate();
	}

	/**
	 * The value that progress 0 stands for.
	 */
	public void setMyMin(int min)
	{
		this.min = min;
		invalidate();
	}

	public void setIndicatorTextSize(int size)
	{
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setShowValues(boolean show)
	{
		showValues = show;
		invalidate();
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		// kept so that vertical touches, which set the progress themselves, can report as the user
		changeListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (isVertical())
		{
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (isVertical())
			super.onSizeChanged(h, w, oldh, oldw);
		else
			super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.save();
		if (isVertical())
		{
			// draw as a horizontal bar turned a quarter left, so its start is at the bottom
			canvas.rotate(-90);
			canvas.translate(-getHeight(), 0);
		}
		super.onDraw(canvas);

		if (showValues)
			drawValues(canvas);

		canvas.restore();
	}

	/**
	 * In the bar's own (horizontal) frame: min in the left padding, max in the right padding,
	 * the current value above the thumb.
	 */
	private void drawValues(Canvas canvas)
	{
		int length = isVertical() ? getHeight() : getWidth();
		int thickness = isVertical() ? getWidth() : getHeight();
		float baseline = thickness / 2f - (textPaint.ascent() + textPaint.descent()) / 2;

		canvas.drawText(String.valueOf(min), getPaddingLeft() / 2f, baseline, textPaint);
		canvas.drawText(String.valueOf(min + getMax()), length - getPaddingRight() / 2f, baseline, textPaint);

		int track = length - getPaddingLeft() - getPaddingRight();
		float thumbPos = getPaddingLeft() + (getMax() > 0 ? track * (float) getProgress() / getMax() : 0);
		float gap = (float) (4 * scale);
		float above = thickness / 2f - textPaint.getTextSize() / 2 - gap;
		canvas.drawText(String.valueOf(min + getProgress()), thumbPos, Math.max(-textPaint.ascent(), above), textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isVertical())
			return super.onTouchEvent(event);

		if (!isEnabled())
			return false;

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (changeListener != null)
				changeListener.onStartTrackingTouch(this);
			setFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setFromTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setFromTouch(event.getY());
			if (changeListener != null)
				changeListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (changeListener != null)
				changeListener.onStopTrackingTouch(this);
			break;
		default:
			break;
		}
		return true;
	}

	private void setFromTouch(float y)
	{
		int track = getHeight() - getPaddingLeft() - getPaddingRight();
		float fromBottom = getHeight() - getPaddingLeft() - y;
		int progress = track > 0 ? Math.round(getMax() * fromBottom / track) : 0;
		progress = Math.max(0, Math.min(getMax(), progress));

		if (progress != getProgress())
		{
			super.setOnSeekBarChangeListener(null);
			setProgress(progress);
			super.setOnSeekBarChangeListener(changeListener);
			// the thumb is placed from the size, which is kept turned
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (changeListener != null)
				changeListener.onProgressChanged(this, progress, true);
		}
	}
}
