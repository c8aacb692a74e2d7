package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * The search matcher behind the search box: a text is a match when it contains the filter text,
 * ignoring case. An empty filter matches nothing. A category matches when its label does.
 */
public class Editor
{
	private final String filter;

	public Editor(String filterText)
	{
		filter = (filterText == null) ? "" : filterText.trim().toLowerCase();
	}

	public boolean matches(String text)
	{
		return (filter.length() > 0) && (text != null) && text.toLowerCase().contains(filter);
	}

	public boolean matchesCategory(Resources res, ContextCategory category)
	{
		return matches(ProjectListItem.categoryLabel(res, category));
	}
}
