/*
 * Defines the oval scene element: a shape element whose param layout is elementProps and whose
 * display is an oval rendered to a bitmap. Copies make a round trip through state saved under the
 * "OvalElement" tag at version 1, which the state constructor reads back.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class OvalElement extends ImageElement2 implements TabFactory {
	protected static final ElementSpec elementProps
	= new ElementSpec(4, 1, 1180, "sename:1", 0, 0, 989, "", 0, 1, 1389, "col:1:?", 0, 1, 1291,
			"col:1:?", 0, 0, 1405, "0:100", 0, 1, 324, "col:1:?", 0);

	public OvalElement() { super(ElementType.OVAL, new OvalShape()); }

	public OvalElement(ActionDataReader state) {
		super(ElementType.OVAL, new OvalShape(), state, "OvalElement", 1);
	}

	@Override
	protected final ElementSpec getParamSet() { return elementProps; }

	@Override
	public final TaskElement copy(boolean deep) {
		return new OvalElement(createTab(0));
	}

	@Override
	public final ActionDataReader createTab(int tabId) {
		ActionDataReader s = new ActionDataReader("OvalElement", 1);
		super.saveTo(s, tabId);
		return s;
	}

	@Override
	public final void dispatchEvent(Context context, String appPackage, String version, int drawMode) {
		ImageView view = (ImageView)getDisplay();
		view.setMaxHeight(getHeight());
		view.setMaxWidth(getWidth());
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		float pixelWidth = PrefsHelper.getPixelWidth();

		// Renders at the element's size with the preferred pixel width, and a null bitmap leaves
		// the view's previous image with nothing cached.
		Bitmap b = ((OvalShape)this.shape).render(context, getWidth(), getHeight(), pixelWidth);
		if (b != null) {
			view.setImageBitmap(b);
			// Cached per app package and version under the first name plus "-udc".
			ImageCache.store(appPackage, version, this.getFirstName() + "-udc", b);
		}
	}

	public static int initArrays() { return 1; }
	public static String hasBackground() { return "OvalElement"; }
	 
}
