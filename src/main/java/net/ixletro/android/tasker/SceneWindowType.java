/*
 * Ways a scene window can be shown, from overlays and dialogs to full activities.
 */
package net.ixletro.android.tasker;

public enum SceneWindowType {
	Overlay,
	OverlayBlocking,
	OverlayBlockingFullDisplay,
	Dialog,
	DialogBlurBehind,
	DialogDimBehind,
	ActivityFullWindow,
	ActivityFullDisplay,
	ActivityFullDisplayNoTitle
}
