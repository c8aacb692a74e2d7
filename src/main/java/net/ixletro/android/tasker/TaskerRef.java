/*
 * Reference to a profile, task, scene, scene element, plugin, app or icon, identified by a RefType
 * plus an index, a name or both. A name takes precedence when set: getIndex resolves it through a
 * DataProvider. exists checks the target by type against the package manager, the file system or
 * the data provider. Scene element names hold two parts joined by ":::".
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

import java.io.File;

// Tasker Reference
public final class TaskerRef {
	private RefType type = null;
	private String name = null;
	private int index = 0;
	
	/**
	 * Only Task, Profile and Scene are mapped; any other entity type leaves the type null.
	 */
	public TaskerRef (EntityType t, int i) {
		switch (t) {
		case Task: type = RefType.Task; break;
		case Profile: type = RefType.Profile; break;
		case Scene:   type = RefType.Scene; break;
		}
		index = i;
	}

	public TaskerRef(RefType t, int i) { type = t; index = i; }
	public TaskerRef(RefType t, int i, String n) { type = t; index = i; name = n; }
	public TaskerRef(final RefType t, final String n) { type = t; name = n; } 

	/**
	 * A named reference resolves to the found task's id, or -1 if none is found; an unnamed one
	 * returns the stored index.
	 */
	public final int getIndex(DataProvider dp) {
		if (hasNoName())
			return index;
		else {
			Task t = dp.findByName(name);
			return (t == null) ? -1 : t.getId();
		}
	}
	
	public final boolean hasNoName() { return name == null; }

	public final RefType getType() { return type; }
	public final String getName() { return name; } 
	public final int getIndex() { return index; } 

	public final boolean isProjectLevel() {
		return (type == RefType.Profile) || (type == RefType.Task) || (type == RefType.Scene);
	}
	
	public final boolean isSceneRef() { return (type == RefType.Scene) || (type == RefType.SceneElement); } 

	public final String getSceneName() {
		if (type == RefType.Scene)
			return name;
		else if (type == RefType.SceneElement) {
			// For "Main:::Button1" this gives "Main"; any name that does not split into exactly
			// two parts is logged and gives null.
			final String parts[] = name.split(":::");
			if (parts.length == 2)
				return parts[0];
			else {
				Logger.error("Ref", "getSceneName: bad name: " + name);
				return null;
			}
		}
		Logger.error("Ref", "getSceneName: bad type: " + type);
		return null;
	}

	/**
	 * Equal when type and index match and both names are null or equal; for example (Task, 3,
	 * null) differs from (Task, 3, "A").
	 */
	public final boolean equals(final Object o2) {
		TaskerRef r2 = (TaskerRef)o2;
		return
			(r2.type == type) &&
			(index == r2.index) && ((r2.name == null) == (name == null)) && 
			((r2.name == null) || (name == null) || (r2.name.equals(name)));
	}

	/**
	 * Types not listed keep the default true; a Task also counts as existing when its name holds a
	 * variable.
	 */
	public final boolean exists(PackageManager pm, DataProvider dp) {
		boolean result = true;
		switch (type) {
		case App:
		case AppIcon:
		case IpackIcon:
			result = PackageUtil.isInstalled(pm, name);
			break;
		case BuiltinIcon:
		case URIIcon: 
			result = true;
			break;
		case FileIcon:
			result = new File(name).exists();
			break;
		case ActionPlugin:
		case ConditionPlugin:
			result = PackageUtil.isInstalled(pm, name);
			break;
		case Profile:
			result = dp.isAllowed(this);
			break;
		case Task:
			result = dp.isAllowed(this) || (! hasNoName() && VariableUtil.hasVariable(name)); 
			break;
		case Scene:
			result = DialogFactory.isKnownLayoutName(name) || dp.isAllowed(this);
			break;
		case SceneElement:
			{
				// Both halves must be present, the first must be a name known to containsName, and
				// isSameName must accept the pair.
				final String[] parts = name.split(":::");
				result = (parts.length == 2) && dp.containsName(parts[0]) && dp.isSameName(parts[0], parts[1]);
			}
			break;
		}
		return result;
	}
	
	public final String toString() {
		// Prints the name when set, otherwise the index, for example "Task: 3".
		return type.toString() + ": " + (hasNoName() ? String.valueOf(index) : name);
	}
}
