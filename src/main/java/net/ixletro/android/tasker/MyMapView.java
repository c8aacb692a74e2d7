package net.ixletro.android.tasker;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * The map view of a MapElement. It turns a tap or a long press into the point of the earth under
 * the finger and hands it to the tap or long-tap listener, if one is set.
 */
public class MyMapView extends MapView
{
	private TapListener tapListener = null;
	private LongTapListener longTapListener = null;
	private final GestureDetector detector;

	public MyMapView(Context context, String apiKey)
	{
		super(context, apiKey);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if (tapListener == null)
					return false;
				tapListener.onTap(pointAt(e));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				if (longTapListener != null)
					longTapListener.onLongTap(pointAt(e));
			}
		});
	}

	public final void setOnTapListener(TapListener l)
	{
		tapListener = l;
	}

	public final void setOnLongTapListener(LongTapListener l)
	{
		longTapListener = l;
	}

	private GeoPoint pointAt(MotionEvent e)
	{
		return getProjection().fromPixels((int) e.getX(), (int) e.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		detector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
