package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Drag and drop reordering of a list's rows. A touch that goes down on a row's grab strip (its
 * right-hand edge) picks the row up: a picture of it then follows the finger in a window over
 * the screen, the bottom button row gives way to the drag row (a drop there is a removal), and
 * the list, or the scroll view around it, scrolls when the finger nears its top or bottom edge.
 * The owner handles the drop itself with getDragPosition and getDropPosition and then calls
 * endDrag.
 */
public final class ListDragHelper
{
	/**
	 * Width in dp of the strip at the right of a row that starts a drag.
	 */
	private static final int GRAB_WIDTH_DP = 52;

	/**
	 * Height in dp of the bands at the top and bottom of the scrolling view that scroll it.
	 */
	private static final int SCROLL_BAND_DP = 40;

	/**
	 * Pixels scrolled for each move event inside a scroll band.
	 */
	private static final int SCROLL_STEP_DP = 16;

	private ViewGroup buttonRow = null;
	private ViewGroup dragRow = null;
	private View scrollUpIndicator = null;
	private View scrollDownIndicator = null;
	private ScrollView scrollView = null;

	private boolean dragging = false;
	private int dragPosition = AdapterView.INVALID_POSITION;

	/**
	 * Distance from the top of the picked-up row to the finger, kept while the picture moves.
	 */
	private int grabOffsetY = 0;

	private ImageView dragImage = null;
	private WindowManager.LayoutParams dragImageParams = null;

	/**
	 * The views that change while dragging; any may be null. scroll is the scroll view the list
	 * sits in, when the list does not scroll by itself.
	 */
	public void setup(ViewGroup buttonRow, ViewGroup dragRow, View scrollUpIndicator, View scrollDownIndicator, ScrollView scroll)
	{
		this.buttonRow = buttonRow;
		this.dragRow = dragRow;
		this.scrollUpIndicator = scrollUpIndicator;
		this.scrollDownIndicator = scrollDownIndicator;
		this.scrollView = scroll;
	}

	/**
	 * For a list that has just been given its adapter: any drag of the old rows is dropped and
	 * the views are put back in their resting state.
	 */
	public void setupList(Context context, ListView list)
	{
		endDrag(context, list);
		dragPosition = AdapterView.INVALID_POSITION;
	}

	public boolean isDragging()
	{
		return dragging;
	}

	/**
	 * Adapter position of the row picked up by the last drag, or -1.
	 */
	public int getDragPosition()
	{
		return dragPosition;
	}

	/**
	 * Adapter position of the row at x,y in list coordinates, or -1 when there is none.
	 */
	public int getDropPosition(ListView list, int x, int y)
	{
		return list.pointToPosition(x, y);
	}

	/**
	 * True when y, in list coordinates, lies below the list, where the drag row is.
	 */
	public static boolean isOnDragEndRow(ListView list, float y)
	{
		return y > list.getHeight();
	}

	/**
	 * Devices without a touch screen cannot drag rows.
	 */
	public static boolean isDragSupported(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	/**
	 * Shows a row's drag margin, widthDp wide (no wider than the parent, when its width is
	 * known) and in the given colour, when the list can be reordered; hides it otherwise.
	 */
	public static void configureDragMargin(Context context, View margin, boolean enabled, int parentWidth, int widthDp, int colour)
	{
		if (enabled)
		{
			int width = TaskerUtils.scaleToDensity(widthDp);
			if (parentWidth > 0 && width > parentWidth)
				width = parentWidth;
			ViewGroup.LayoutParams lp = margin.getLayoutParams();
			if (lp != null)
			{
				lp.width = width;
				margin.setLayoutParams(lp);
			}
			margin.setBackgroundColor(colour);
			margin.setVisibility(View.VISIBLE);
		}
		else
			margin.setVisibility(View.GONE);
	}

	/**
	 * Touch events of the list, except the release that ends a drag, which the owner handles.
	 * onEndRow tells whether the finger is over the drag row. Returns whether the event was
	 * used; a touch that starts no drag is left to the list.
	 */
	public boolean handleTouch(Context context, ListView list, MotionEvent event, boolean onEndRow)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!dragging)
			{
				int position = list.pointToPosition(x, y);
				if (position != AdapterView.INVALID_POSITION && x >= list.getWidth() - TaskerUtils.scaleToDensity(GRAB_WIDTH_DP))
					startDrag(context, list, position, event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging)
			{
				moveDragImage(context, event);
				if (dragRow != null)
					dragRow.setSelected(onEndRow);
				scrollNearEdge(list, event.getRawY());
				updateIndicators(list);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
			{
				endDrag(context, list);
				return true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	/**
	 * Stops the drag. The drag position stays readable until the next drag starts.
	 */
	public void endDrag()
	{
		dragging = false;
	}

	/**
	 * Stops the drag and restores the views: the picture goes, the button row comes back and the
	 * list's rows are bound again.
	 */
	public void endDrag(Context context, ListView list)
	{
		boolean wasDragging = dragging;
		endDrag();
		removeDragImage(context);
		if (buttonRow != null)
			buttonRow.setVisibility(View.VISIBLE);
		if (dragRow != null)
		{
			dragRow.setSelected(false);
			dragRow.setVisibility(View.GONE);
		}
		if (scrollUpIndicator != null)
			scrollUpIndicator.setVisibility(View.GONE);
		if (scrollDownIndicator != null)
			scrollDownIndicator.setVisibility(View.GONE);
		if (wasDragging)
			list.invalidateViews();
	}

	private void startDrag(Context context, ListView list, int position, MotionEvent event)
	{
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null)
			return;

		dragging = true;
		dragPosition = position;
		grabOffsetY = (int) event.getY() - row.getTop();

		TaskerUtils.vibrateChecked(context, 30, true);

		if (row.getWidth() > 0 && row.getHeight() > 0)
		{
			Bitmap picture = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(picture));

			int[] listOnScreen = new int[2];
			list.getLocationOnScreen(listOnScreen);

			dragImageParams = new WindowManager.LayoutParams();
			dragImageParams.gravity = Gravity.TOP | Gravity.LEFT;
			dragImageParams.x = listOnScreen[0] + row.getLeft();
			dragImageParams.y = (int) event.getRawY() - grabOffsetY;
			dragImageParams.width = row.getWidth();
			dragImageParams.height = row.getHeight();
			dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			dragImageParams.format = PixelFormat.TRANSLUCENT;
			dragImageParams.alpha = 0.7f;

			dragImage = new ImageView(context);
			dragImage.setImageBitmap(picture);
			getWindowManager(context).addView(dragImage, dragImageParams);
		}

		if (buttonRow != null)
			buttonRow.setVisibility(View.GONE);
		if (dragRow != null)
			dragRow.setVisibility(View.VISIBLE);
		updateIndicators(list);
		list.invalidateViews();
	}

	private void moveDragImage(Context context, MotionEvent event)
	{
		if (dragImage != null)
		{
			dragImageParams.y = (int) event.getRawY() - grabOffsetY;
			getWindowManager(context).updateViewLayout(dragImage, dragImageParams);
		}
	}

	private void removeDragImage(Context context)
	{
		if (dragImage != null)
		{
			getWindowManager(context).removeView(dragImage);
			dragImage.setImageDrawable(null);
			dragImage = null;
			dragImageParams = null;
		}
	}

	/**
	 * Scrolls the scroll view, or the list when there is none, when the finger (rawY, screen
	 * coordinates) is in the band at its top or bottom edge.
	 */
	private void scrollNearEdge(ListView list, float rawY)
	{
		View scroller = (scrollView != null) ? scrollView : list;
		int[] onScreen = new int[2];
		scroller.getLocationOnScreen(onScreen);
		int top = onScreen[1];
		int bottom = top + scroller.getHeight();
		int band = TaskerUtils.scaleToDensity(SCROLL_BAND_DP);
		int step = 0;
		if (rawY < top + band)
			step = -TaskerUtils.scaleToDensity(SCROLL_STEP_DP);
		else if (rawY > bottom - band)
			step = TaskerUtils.scaleToDensity(SCROLL_STEP_DP);
		if (step != 0)
		{
			if (scrollView != null)
				scrollView.smoothScrollBy(0, step);
			else
				list.smoothScrollBy(step, 0);
		}
	}

	/**
	 * While dragging, each indicator shows whether there is more to scroll to in its direction.
	 */
	private void updateIndicators(ListView list)
	{
		boolean up;
		boolean down;
		if (scrollView != null)
		{
			View content = scrollView.getChildAt(0);
			up = scrollView.getScrollY() > 0;
			down = content != null && scrollView.getScrollY() + scrollView.getHeight() < content.getHeight();
		}
		else
		{
			int count = list.getChildCount();
			up = list.getFirstVisiblePosition() > 0
					|| (count > 0 && list.getChildAt(0).getTop() < list.getPaddingTop());
			down = list.getLastVisiblePosition() < list.getCount() - 1
					|| (count > 0 && list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom());
		}
		if (scrollUpIndicator != null)
			scrollUpIndicator.setVisibility(up ? View.VISIBLE : View.GONE);
		if (scrollDownIndicator != null)
			scrollDownIndicator.setVisibility(down ? View.VISIBLE : View.GONE);
	}

	private static WindowManager getWindowManager(Context context)
	{
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
