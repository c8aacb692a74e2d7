package net.ixletro.android.tasker;

final class SceneElementRunnable implements Runnable {

	final SceneActivity activity;
	final BaseElement element;
	
	SceneElementRunnable(final SceneActivity a, final BaseElement e) {
		activity = a;
		element = e;
	}
	
	public final void run() {
		// Focus is requested when this runs, not when it is built.
		element.focusView();
	}
}
