/*
 * Caches the label and row views of one code row, kept as its tag.
 */
package net.ixletro.android.tasker;

import android.widget.LinearLayout;
import android.widget.TextView;

final class CodeViewHolder
{
	LinearLayout row;
	final CodeAdapter adapter;
	TextView title;

	CodeViewHolder(CodeAdapter owner)
	{
		adapter = owner;
	}
}
