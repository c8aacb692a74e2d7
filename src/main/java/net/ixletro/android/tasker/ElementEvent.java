package net.ixletro.android.tasker;

/**
 * Event kinds an element can fire; buttons fire Click and LongClick.
 */
public enum ElementEvent
{
	Click,
	LongClick,
	ValueSelected,
	LinkClick,
	PageLoaded,
	Stroke,
	MapClick,
	MapLongClick,
	ItemClick,
	ItemLongClick,

	}
