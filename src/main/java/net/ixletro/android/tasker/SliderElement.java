/*
 * Provides a slider scene element shown as a MySeekBar. The params hold orientation (1), min (2),
 * max (3), value display mode (4) and thumb image (5). The current value lives in a field set
 * through isEventActive and maps onto the bar as an offset from min, since bar progress starts at
 * 0. dispatchEvent configures the bar from the params, and bindHandler passes bar changes to a
 * SeekBarHandler.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class SliderElement extends TaskElement implements TabFactory {
    protected static final ElementSpec elementProps
    = new ElementSpec(4, 1, 1180, "sename:1", 0, 0, 1003, "", 0, 0, 327, "", 0, 0, 925, "", 0, 0,
    		1438, "", 0, 4, 409, "", 0);

	private static final int[] valueIds
	= new int[] { 366 };

	private static final ElementEvent[] supportedEvents
	= new ElementEvent[] { ElementEvent.ValueSelected };

	private static final int[] sliderIds
	= new int[] { 1101, 1379, 350 };

	/**
	 * Holds the absolute value rather than the bar progress, and it starts at 0, including for
	 * elements read from state.
	 */
	private int value;

	public SliderElement() { super(ElementType.SLIDER); this.value = 0;}

	public SliderElement(ActionDataReader state) {
		super(ElementType.SLIDER, state, "SliderElement", 1);
	}

	@Override
	protected final ElementSpec getParamSet() { return elementProps; }

	@Override
	public final View getView() {
		return (MySeekBar)getDisplay();
	}

	@Override
	public final int[] getFieldIdsAll() { return valueIds; }

	@Override
	public final ElementEvent[] getEvents() { return supportedEvents; }

	/**
	 * For example, min 10 and max 50 give a range of 40, which becomes the bar's max.
	 */
	private int getRange() { return getParamValue(3) - getParamValue(2); }

	@Override
	public final View createView(Context c, int quality) {
		return new MySeekBar(c);
	}

	@Override
	public final String getTypeLabel(Context c) {
		// Adding min to the progress turns the bar position back into the value, and with no view
		// the stored field is used.
		return String.valueOf(this.hasDisplay() ? ((MySeekBar)getDisplay()).getProgress() + this.getParamValue(2) : this.value);
	}

	/**
	 * True only when slot 5 holds a non-default image, in which case dispatchEvent loads that
	 * image as the thumb.
	 */
	public final boolean getTopView() {
		return !this.getImageArg(5).isDefaultIcon();
	}

	public final MySeekBar getSeekBar() { return (MySeekBar)getDisplay(); }
	public final ImageArgIcon getThumbShape() { return getImageArg(5); }
	public final int getMax() { return this.getParamValue(3); }
	public final int getMin() { return this.getParamValue(2); }
	/**
	 * Slot 4 must hold a valid ValueDisplayMode ordinal, or this throws.
	 */
	public final ValueDisplayMode getValueDisplayMode() { return ValueDisplayMode.values()[getParamValue(4)]; }
	/**
	 * True when the values can show, so room is kept for them beside the bar.
	 */
	public final boolean showsValue() { return getValueDisplayMode() != ValueDisplayMode.Never; }

	@Override
	public final String[] getParamOptions(Resources r, int i) {
		// Slot 4 takes its choices from the sliderIds strings and slot 1 from the orientation
		// names, and every other slot gets null.
		return (i == 4) ? ResourceUtils.getStrings(r, sliderIds) : 
			( 
					i == 1 ? MySeekBar.getOrientationNames(r) : null
			);
	}

	public final void isEventActive(int value) {
		this.value = value;
	}

	@Override
	public final TaskElement copy(boolean deep) {
		return new SliderElement(createTab(0));
	}

	@Override
	public final ActionDataReader createTab(int tabId) {
		ActionDataReader s = new ActionDataReader("SliderElement", 1);
		super.saveTo(s, tabId);
		return s;
	}

	public static int initArrays() { return 1; }
	public static String hasBackground() { return "SliderElement"; }

	@Override
	public final void dispatchEvent(Context context, String appPackage, String version, int drawMode) {
		MySeekBar seekBar = (MySeekBar)getDisplay();

		seekBar.setOrientation(Orientation.values()[getParamValue(1)]);
		seekBar.setScale(this.getScale());
		seekBar.setMax(this.getRange());
		seekBar.setMyMin(getParamValue(2));

		// A locked draw (bit value 2 of drawMode) disables the bar and parks it mid-range, so a
		// range of 40 gives progress 20. Unlocked, a value of 30 with min 10 also gives progress
		// 20.
		boolean locked = (drawMode & 2) != 0;
		this.setLocked(locked);
		seekBar.setEnabled(!locked);

		// set progress depending on locked or not
		if (locked)
			seekBar.setProgress(getRange() / 2);
		else
			seekBar.setProgress(value - getParamValue(2));

		seekBar.setIndicatorTextSize(scaleDp(16));

		// Values show on the bar only in Always mode.
		seekBar.setShowValues(this.getValueDisplayMode() == ValueDisplayMode.Always);

		if (this.getTopView()) {
			// Loads the thumb bitmap from the image's URI at the element's size, and a null result
			// keeps the current thumb.
			Bitmap b = BitmapLoader.fromUri(
					context,
					this.getImageArg(5).getUri(context),
					getWidth(), getHeight(),
					"sliderElement/" + this.getFirstName()
			);
			if (b != null) {
				seekBar.setThumb(new BitmapDrawable(b));
				ImageCache.store(appPackage, version, this.getFirstName() + "-thumb", b);
			}
		}
	}

	@Override
	public final void bindHandler(ElementEventListener handler, ElementEventFilters filter) {
		MySeekBar seekBar = (MySeekBar)getDisplay();
		seekBar.setOnSeekBarChangeListener(new SeekBarHandler(this, filter, handler));
	}

}
