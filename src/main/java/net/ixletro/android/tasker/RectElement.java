/*
 * Defines the rectangle scene element, which works like the oval but has two more params: slot 6
 * for corner radius and slot 7 for style, both mirrored from the GradientStyle shape. The
 * shape-taking constructors write these two from the shape into the params. The state constructor
 * reads them back from the params into a fresh shape after the base class has restored the shared
 * slots.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class RectElement extends ImageElement2 implements TabFactory {
	protected static final ElementSpec elementProps
	= new ElementSpec(4, 1, 1180, "sename:1", 0, 0, 989, "", 0, 1, 1389, "col:1:?", 0, 1, 1291,
			"col:1:?", 0, 0, 1405, "0:100", 0, 1, 324, "col:1:?", 0, 0, 1230, "0:30:0", 0, 0, 187, "", 0);

	public RectElement() {
		super(ElementType.RECT, new GradientStyle());
		// The base constructor has already filled slots 1 to 5 from the shape, and this adds slots
		// 6 and 7.
		syncFromState();
	}

	public RectElement(GradientStyle e) {
		super(ElementType.RECT, e);
		syncFromState();
	}

	public RectElement(ActionDataReader s) {
		super(ElementType.RECT, new GradientStyle(), s, "RectElement", 1);

		GradientStyle r = (GradientStyle)this.shape;

		r.setRadius(getParamValue(6));
		r.setStyle(getParamValue(7));
	}

	@Override
	protected final ElementSpec getParamSet() { return elementProps; }

	// copy the shape's settings into the element params
	private void syncFromState() {
		GradientStyle r = (GradientStyle)this.shape;
		
		setValue(6, r.getRadius());
		setValue(7, r.getStyle());
	}
	
	@Override
	public final TaskElement copy(boolean deep) {
		// Copies through saved state, so deep is not consulted.
		return new RectElement(this.createTab(0));
	}

	@Override
	public final ActionDataReader createTab(int tabId) {
		ActionDataReader s = new ActionDataReader("RectElement", 1);
		super.saveTo(s, tabId);
		return s;
	}

	public static int initArrays() { return 1; }
	public static String hasBackground() { return "RectElement"; }

	@Override
	public final void dispatchEvent(Context context, String appPackage, String version, int drawMode) {
		ImageView view = (ImageView)getDisplay();
		view.setMaxHeight(getHeight());
		view.setMaxWidth(getWidth());
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		float pixelWidth = PrefsHelper.getPixelWidth();

		// Follows the oval's render-and-cache steps, with the rectangle shape supplying the
		// bitmap.
		Bitmap b = ((GradientStyle)this.shape).render(context, getWidth(), getHeight(), pixelWidth);
		if (b != null) {
			view.setImageBitmap(b);
			ImageCache.store(appPackage, version, this.getFirstName() + "-udc", b);
		}
	}

	@Override
	public final String[] getParamOptions(Resources r, int i) {
		// Gives style names for slot 7, and other slots fall back to the base, which names
		// directions for slot 1.
		return (i==7) ? GradientStyle.getStyleNames(r) : super.getParamOptions(r, i);
	}
	
	public final GradientStyle getStyle() { return (GradientStyle)this.shape; }
	
}
