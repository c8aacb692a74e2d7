package net.ixletro.android.tasker;

/**
 * Asked to show a scene afresh, e.g. after its contents changed while it was shown.
 */
public interface SceneCallback
{
	void refresh();
}
