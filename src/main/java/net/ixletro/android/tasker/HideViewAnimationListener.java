/*
 * Animation listener that sets its view to GONE when the animation ends, so a hide animation also
 * removes the view from layout.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class HideViewAnimationListener extends AnimationHelper {
	final View view;

	HideViewAnimationListener(View view) {
		super();
		this.view = view;
	}

	public final void onAnimationDone() {
		this.view.setVisibility(View.GONE);
	}
}
