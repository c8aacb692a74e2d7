/*
 * Supplies the cells of an icon grid: getView shows the icon at each position of the list it was
 * given as a square ImageView 48 dp wide. Item ids are simply the positions, and the list is held,
 * not copied.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * The cells of ImageSelect's grid: each icon drawn at 48 dp.
 */
final class ImageSelectAdapter extends BaseAdapter
{
	private final Context context;
	private final List<ImageArgIcon> icons;

	ImageSelectAdapter(Context context, List<ImageArgIcon> icons)
	{
		this.context = context;
		this.icons = icons;
	}

	@Override
	public int getCount() { return icons.size(); }

	@Override
	public Object getItem(int position) { return icons.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		// A recycled cell is reused only when it is an ImageView; any other view is replaced.
		ImageView image = v instanceof ImageView ? (ImageView) v : new ImageView(context);
		int size = TaskerUtils.scaleToDensity(48);
		image.setLayoutParams(new GridView.LayoutParams(size, size));
		Drawable d = null;
		try {
			d = icons.get(position).getDefaultDrawable(context, true);
		} catch (Exception e) {
			// an app icon that no longer loads stays blank
		}
		// When loading failed, d is still null, which clears the image so a reused cell does not
		// keep its previous icon.
		image.setImageDrawable(d);
		return image;
	}
}
