/*
 * Declares the queries a task data source must answer for its callers. These cover lookups of a
 * Task, DisplayConfig, icon or display name by numeric id or by name, and checks on names such as
 * present, reserved, locked or the same as another. They also cover lists per section, filtered or
 * sorted, and per-section counts. Results are raw ArrayList, List and Set types, so callers cast
 * the elements themselves, as the comparators in this package cast theirs.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface DataProvider {

	public abstract String getDisplayName(int id);

	public abstract ArrayList listByTypeFiltered(int section,
			AlphaMode alphaMode, boolean forceAlias);

	public abstract ArrayList listByTypeAndSource(int addType,
			AlphaMode sortOrder);

	public abstract ArrayList filterList(ArrayList workList);

	public abstract Set getIdSet(int sectionType, boolean sorted);

	public abstract Task findByName(String name);

	public abstract boolean isAllowed(TaskerRef ref);

	public abstract ArrayList sortList(ArrayList sortList);

	public abstract ElementType findPair(String name, String type);

	public abstract boolean hasName(String name);

	public abstract List listForName(String name, int section);

	public abstract boolean isSameName(String name, String otherName);

	public abstract ArrayList getAll();

	public abstract boolean isEnabled(int id);

	public abstract Task getById(int id);

	public abstract boolean hasId(int id);

	public abstract boolean containsName(String name);

	public abstract boolean isReserved(String lowerCase);

	public abstract boolean isLocked(String name);

	public abstract DisplayConfig getNamedItem(String name);

	public abstract ImageArgIcon getIconByName(String name);

	public abstract ArrayList getEntries();

	public abstract int getCountFor(int sectionIndex);

	public abstract String getShortName(int id);

}
