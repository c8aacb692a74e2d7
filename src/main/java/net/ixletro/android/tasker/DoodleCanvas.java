package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface of the paint dialog: finger strokes with the current paint over the
 * doodle's picture, with undo and redo of strokes. Apply fixes the strokes into the picture
 * (no undo past it); commit writes the picture into the doodle element. While the paint is locked
 * (the eraser) strokes go straight into the picture. The enabled listener hears whether there
 * is anything to keep.
 */
public class DoodleCanvas extends View
{
	private static final class Stroke
	{
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint)
		{
			this.path = path;
			this.paint = paint;
		}
	}

	private Paint paint = newPaint();
	private Paint savedPaint = null;
	private Bitmap picture = null;
	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private final List<Stroke> undone = new ArrayList<Stroke>();
	private Path current = null;
	private boolean changed = false;
	private EnabledListener enabledListener = null;
	private DoodleElement element = null;

	public DoodleCanvas(Context context)
	{
		super(context);
	}

	public DoodleCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private static Paint newPaint()
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeWidth(6);
		p.setColor(Color.BLACK);
		return p;
	}

	/**
	 * The doodle to draw on, and its picture so far (null: a blank one).
	 */
	public void setElement(DoodleElement element, Bitmap start)
	{
		this.element = element;
		picture = (start == null) ? null : start.copy(Bitmap.Config.ARGB_8888, true);
	}

	public void setEnabledListener(EnabledListener l)
	{
		enabledListener = l;
		l.onEnabledChanged(changed);
	}

	public Paint getPaint()
	{
		return paint;
	}

	/**
	 * The eraser: strokes go into the picture at once; the drawing paint is kept for unlock.
	 */
	public void lockPaint()
	{
		if (savedPaint == null)
		{
			savedPaint = new Paint(paint);
			applyStrokes();
		}
	}

	public void unlockPaint()
	{
		if (savedPaint != null)
		{
			// the same paint object, so a caller holding it sees the drawing paint again
			paint.set(savedPaint);
			savedPaint = null;
		}
	}

	public boolean isLocked()
	{
		return savedPaint != null;
	}

	public boolean canUndo()
	{
		return !strokes.isEmpty();
	}

	public boolean canRedo()
	{
		return !undone.isEmpty();
	}

	public void undo()
	{
		if (canUndo())
		{
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void redo()
	{
		if (canRedo())
		{
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/**
	 * Wipes the picture and the strokes.
	 */
	public void clear()
	{
		strokes.clear();
		undone.clear();
		if (picture != null)
			picture.eraseColor(Color.TRANSPARENT);
		setChanged();
		invalidate();
	}

	/**
	 * Fixes the strokes into the picture.
	 */
	public void apply()
	{
		applyStrokes();
		invalidate();
	}

	/**
	 * Writes the picture with its strokes into the doodle element. False when it could not.
	 */
	public boolean commit()
	{
		applyStrokes();
		Bitmap b = ensurePicture();
		boolean ok = (element != null && b != null) && element.writeBitmap(b);
		if (ok)
		{
			changed = false;
			if (enabledListener != null)
				enabledListener.onEnabledChanged(false);
		}
		return ok;
	}

	public boolean isChanged()
	{
		return changed;
	}

	private Bitmap ensurePicture()
	{
		if (picture == null)
		{
			// the element's size, else the view's
			int w = (element != null && element.getWidth() > 0) ? element.getWidth() : getWidth();
			int h = (element != null && element.getHeight() > 0) ? element.getHeight() : getHeight();
			if (w > 0 && h > 0)
				picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		return picture;
	}

	private void applyStrokes()
	{
		Bitmap b = ensurePicture();
		if (b != null && !strokes.isEmpty())
		{
			Canvas c = new Canvas(b);
			for (Stroke s : strokes)
				c.drawPath(s.path, s.paint);
		}
		strokes.clear();
		undone.clear();
	}

	private void setChanged()
	{
		changed = true;
		if (enabledListener != null)
			enabledListener.onEnabledChanged(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (picture != null)
			canvas.drawBitmap(picture, 0, 0, null);
		for (Stroke s : strokes)
			canvas.drawPath(s.path, s.paint);
		if (current != null)
			canvas.drawPath(current, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		float x = me.getX();
		float y = me.getY();
		switch (me.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				current = new Path();
				current.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null)
					current.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (current != null)
				{
					current.lineTo(x, y);
					Stroke s = new Stroke(current, new Paint(paint));
					current = null;
					undone.clear();
					if (isLocked())
					{
						Bitmap b = ensurePicture();
						if (b != null)
							new Canvas(b).drawPath(s.path, s.paint);
					}
					else
						strokes.add(s);
					setChanged();
				}
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}
}
