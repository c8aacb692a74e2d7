/*
 * Runnable that holds a text view and a drawable, and sets that drawable as the view's background
 * each time it runs.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class BackgroundSetter implements Runnable {

	final DisplayConfig scene;
	final TextView view;
	final Drawable background;

	BackgroundSetter(DisplayConfig sc, TextView v, Drawable b) {
		scene = sc;
		view = v;
		background = b;
	}

	public final void run() {
		view.setBackgroundDrawable(background);
	}
}
