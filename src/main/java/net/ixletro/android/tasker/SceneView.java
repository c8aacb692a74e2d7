package net.ixletro.android.tasker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view a scene's elements are laid out in, in the scene editor and when a scene is shown.
 * Its layout listener hears the size the first time it is laid out and whenever the size changes.
 */
public class SceneView extends RelativeLayout
{
	private LayoutListener layoutListener = null;
	private int lastWidth = -1;
	private int lastHeight = -1;

	public SceneView(Context context)
	{
		super(context);
	}

	public SceneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setLayoutListener(LayoutListener listener)
	{
		layoutListener = listener;
	}

	/**
	 * Moves the scene to x,y within its window.
	 */
	public void setPosition(int x, int y)
	{
		setX(x);
		setY(y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		int w = r - l;
		int h = b - t;
		if (layoutListener != null && (w != lastWidth || h != lastHeight))
		{
			lastWidth = w;
			lastHeight = h;
			layoutListener.onLayout(w, h);
		}
	}
}
