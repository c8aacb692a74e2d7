package net.ixletro.android.tasker;

import android.content.Context;

/**
 * The system clipboard's text, through ClipboardManagerMirror (ClipData, SDK 14 on) or, where
 * that was not found, ClipboardMirror (plain text, older releases). Both mirrors must have been
 * set up by ReflectionMirror.initialize.
 */
public final class Clipboard
{
	private static final Clipboard instance = new Clipboard();

	private Clipboard()
	{
	}

	public static Clipboard get()
	{
		return instance;
	}

	public boolean isAvailable()
	{
		return ClipboardManagerMirror.isAvailable() || ClipboardMirror.isAvailable();
	}

	/**
	 * The text of the first clip item, coerced to text; null when the clipboard is empty.
	 */
	public String getText(Context context)
	{
		CharSequence text = null;
		if (ClipboardManagerMirror.isAvailable())
		{
			Object clip = ClipboardManagerMirror.getPrimaryClip(context);
			if (clip != null)
			{
				Object item = ClipDataMirror.getItem(clip, 0);
				if (item != null)
					text = ClipItemMirror.coerceToText(context, item);
			}
		}
		else if (ClipboardMirror.isAvailable())
			text = ClipboardMirror.getText(context);
		return (text == null) ? null : text.toString();
	}
}
