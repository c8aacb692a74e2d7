package net.ixletro.android.tasker;

/**
 * The kinds of scene element. TaskElement's iconIds, nameIds and fieldIds hold one entry per kind
 * in this order, and scene element names are stored and looked up with valueOf, so neither the
 * order nor the names may change.
 */
public enum ElementType
{
	BUTTON,
	IMAGE,
	TEXT,
	TEXTEDIT,
	DOODLE,
	MAP,
	LIST,
	OVAL,
	RECT,
	SLIDER,
	WEB
}
