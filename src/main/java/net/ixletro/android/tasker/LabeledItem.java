/*
 * A labelled item with a title, subtitle, and enabled and checked flags; the remaining arguments
 * go to ActionBase.
 */
package net.ixletro.android.tasker;

public final class LabeledItem extends ActionBase
{
	private String title;
	private String subtitle;
	private boolean enabled;
	private boolean checked;

	public LabeledItem
	(
		int scene,
		int element,
		int miliHash,
		String type,
		String desc,
		String title,
		boolean enabled,
		boolean checked,
		Object... labels
	)
	{
		// Passes a fixed 4 along with the caller's labels.
		super(scene, element, miliHash, type, 4, labels);
		this.title = title;
		// The desc argument is kept as the subtitle.
		this.subtitle = desc;
		this.enabled = enabled;
		this.checked = checked;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final boolean isChecked()
	{
		// A disabled item always reads as unchecked, whatever its own flag.
		return enabled && checked;
	}

	public final String getSubtitle()
	{
		return subtitle;
	}

	public final String getTitle()
	{
		return title;
	}
}
