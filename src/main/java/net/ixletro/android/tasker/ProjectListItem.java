package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the search result tree: what it stands for (category), its label and icon, whether
 * its own text matched, the object it was built from, and its child nodes.
 */
public class ProjectListItem
{
	public boolean editable = false;
	public boolean highlighted = false;
	public boolean descriptionMatch = false;

	private final ContextCategory category;
	private final String label;
	private final ImageArgIcon icon;
	private final boolean match;
	private final Object owner;
	private List<ProjectListItem> children = new ArrayList<ProjectListItem>();

	public ProjectListItem(ContextCategory category, String label, boolean match, Object owner)
	{
		this(category, label, null, match, owner);
	}

	public ProjectListItem(ContextCategory category, String label, ImageArgIcon icon, boolean match, Object owner)
	{
		this.category = category;
		this.label = label;
		this.icon = icon;
		this.match = match;
		this.owner = owner;
	}

	/**
	 * The text a category is searched under: the context kind's name for the contexts, else the
	 * category's own name.
	 */
	public static String categoryLabel(Resources res, ContextCategory category)
	{
		switch (category)
		{
			case UserApp: return TaskerContext.nameForType(res, 0);
			case UserTime: return TaskerContext.nameForType(res, 1);
			case UserDay: return TaskerContext.nameForType(res, 2);
			case UserLoc: return TaskerContext.nameForType(res, 3);
			case UserState: return TaskerContext.nameForType(res, 4);
			case UserEvent: return TaskerContext.nameForType(res, 7);
			default: return category.name();
		}
	}

	public void addChild(ProjectListItem child)
	{
		children.add(child);
	}

	public void addChildren(List items)
	{
		children.addAll((List<ProjectListItem>) items);
	}

	public void setChildren(List<ProjectListItem> items)
	{
		children = items;
	}

	public String getLabel()
	{
		return label;
	}

	public Object getOwner()
	{
		return owner;
	}

	public List<ProjectListItem> getChildren()
	{
		return children;
	}

	/**
	 * The id of the task this node was built from, or -1 for any other owner.
	 */
	public int getId()
	{
		return (owner instanceof Task) ? ((Task) owner).getId() : -1;
	}
}
