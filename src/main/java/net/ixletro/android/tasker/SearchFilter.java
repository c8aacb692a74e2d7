package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's search: holds the search box's text and, on applyFilter, runs the search
 * builders over the store (projects, profiles, tasks with their actions, scenes with their
 * elements) and the global variables, and hands the hits, one row per result node with its
 * children indented below it, to the activity's search panel. An empty text has no hits.
 */
final class SearchFilter
{
	private final Tasker tasker;
	private String filterText = "";

	/**
	 * One entry a row: the row's node and the top-level node it belongs to.
	 */
	private final List<ProjectListItem> rows = new ArrayList<ProjectListItem>();
	private final List<ProjectListItem> rowRoots = new ArrayList<ProjectListItem>();
	private final List<String> rowLabels = new ArrayList<String>();

	SearchFilter(Tasker tasker)
	{
		this.tasker = tasker;
	}

	void setFilterText(String text)
	{
		filterText = (text == null) ? "" : text;
	}

	String getFilterText()
	{
		return filterText;
	}

	boolean isActive()
	{
		return filterText.trim().length() > 0;
	}

	void applyFilter()
	{
		rows.clear();
		rowRoots.clear();
		rowLabels.clear();

		if (isActive())
		{
			for (ProjectListItem root : search())
				addRows(root, root, 0);
		}
		tasker.showSearchHits(rowLabels);
	}

	/**
	 * The top-level node of the hit at row position, whose owner is the project, profile, task,
	 * scene or variable name the hit was found in.
	 */
	ProjectListItem getRoot(int position)
	{
		return rowRoots.get(position);
	}

	int getHitCount()
	{
		return rows.size();
	}

	private List<ProjectListItem> search()
	{
		Resources res = tasker.getResources();
		Editor editor = new Editor(filterText);
		TaskerData data = tasker.data;
		List<ProjectListItem> roots = new ArrayList<ProjectListItem>();

		for (int i = 0; i < data.getProjectCount(); i++)
			addIfHit(roots, data.getProject(i).createListItem(res, editor));

		for (TaskerProfile profile : data.buildProfiles(res, ProfileSortMode.Alpha, -2))
			addIfHit(roots, profile.buildTree(res, editor));

		// Task nodes are kept aside too: scene elements list the matching tasks they run.
		List<ProjectListItem> taskItems = new ArrayList<ProjectListItem>();
		for (Object o : data.listByTypeAndSource(-2, AlphaMode.Alpha))
		{
			Task task = (Task) o;
			ProjectListItem item = null;
			if (editor.matches(task.getName()))
				item = new ProjectListItem(null, task.getName(), task.getIcon(), true, task);
			for (int i = 0; i < task.getNumActions(); i++)
			{
				ProjectListItem actionItem = task.getAction(i).search(res, editor);
				if (actionItem != null)
				{
					if (item == null)
						item = new ProjectListItem(null, task.getName(), task.getIcon(), false, task);
					item.addChild(actionItem);
				}
			}
			if (item != null)
				taskItems.add(item);
		}
		roots.addAll(taskItems);

		for (Object o : data.listByTypeFiltered(-2, AlphaMode.Alpha, true))
		{
			DisplayConfig scene = data.getNamedItem((String) o);
			ProjectListItem item = null;
			if (editor.matches(scene.getName()))
				item = new ProjectListItem(null, scene.getName(), true, scene);
			for (int i = 0; i < scene.getElementCount(); i++)
			{
				ProjectListItem elementItem = scene.getElement(i).buildSceneElement(taskItems, res, editor);
				if (elementItem != null)
				{
					if (item == null)
						item = new ProjectListItem(null, scene.getName(), false, scene);
					item.addChild(elementItem);
				}
			}
			addIfHit(roots, item);
		}

		List<String> names = new ArrayList<String>(VariableUtil.getGlobalNames(tasker, false, true));
		Collections.sort(names, new CaseInsensitiveComparator());
		for (String name : names)
			if (editor.matches(name))
				roots.add(new ProjectListItem(null, name, true, name));

		return roots;
	}

	private static void addIfHit(List<ProjectListItem> roots, ProjectListItem item)
	{
		if (item != null)
			roots.add(item);
	}

	private void addRows(ProjectListItem item, ProjectListItem root, int depth)
	{
		StringBuilder label = new StringBuilder();
		for (int i = 0; i < depth; i++)
			label.append("    ");
		label.append(item.getLabel());
		rows.add(item);
		rowRoots.add(root);
		rowLabels.add(label.toString());
		for (ProjectListItem child : item.getChildren())
			addRows(child, root, depth + 1);
	}
}
