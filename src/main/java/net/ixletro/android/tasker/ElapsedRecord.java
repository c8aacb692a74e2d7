/*
 * Holds labels, a priority, a count and a start and end time for one elapsed item; empty strings
 * are stored as null.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;

public final class ElapsedRecord
{
	String label;
	String subLabel;
	String detail;
	String note;
	long startTime;
	long endTime;
	int priority;
	int count;

	public int getDuration()
	{
		// The long difference is cast to int, so spans outside the int range wrap around.
		return (int) (endTime - startTime);
	}

	public ElapsedRecord(String label, String subLabel, String detail, int priority, int count, String note)
	{
		this.label = (TextUtils.isEmpty(label) ? null : label);
		this.subLabel = (TextUtils.isEmpty(subLabel) ? null : subLabel);
		this.detail = (TextUtils.isEmpty(detail) ? null : detail);
		this.priority = priority;
		this.count = count;
		// Unlike the other text fields, note is checked with length().
		this.note = (note.length() == 0 ? null : note);
	}
}
