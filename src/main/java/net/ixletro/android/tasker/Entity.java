/*
 * Shared base for saved items, holding name, description, per-field privacy, lock and active
 * flags, edit and create times, and an optional Bundle of string variables. The Bundle is created
 * lazily by setVariable or getVariables. load and save move these fields through an
 * ActionDataReader under the keys "nme", "descr", "lk", "edate" and "cdate". Subclasses supply
 * getType and their direct links, and getAllLinked follows those links transitively through
 * TaskerData.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public abstract class Entity
{
	private Bundle variables = null;
	private boolean active = false;
	private String description = null;
	private Visibility namePrivacy = Visibility.Unset;
	private Visibility descriptionPrivacy = Visibility.Unset;
	private String name = null;
	private boolean locked = false;
	private long editDate = System.currentTimeMillis();
	private long createDate = System.currentTimeMillis();

	public abstract Set<TaskerRef> getLinkedItems(PackageManager pm);

	/**
	 * Depth-first walk: each new ref is added, and project-level refs are resolved and walked in
	 * turn.
	 */
	private static void collectEntities(PackageManager pm, TaskerData prefs, Entity entity, Set<TaskerRef> allRefs)
	{
		if (entity != null)
			for (TaskerRef entityRef : entity.getLinkedItems(pm))
			{
				boolean alreadyLinked = false;
				// A ref already in the set is skipped and not walked again, so cycles between
				// entities end.
				for (TaskerRef ref : allRefs)
					if (ref.equals(entityRef))
					{
						alreadyLinked = true;
						break;
					}

				if (!alreadyLinked)
				{
					allRefs.add(entityRef);
					if (entityRef.isProjectLevel())
						collectEntities(pm, prefs, prefs.getEntity(entityRef), allRefs);
				}
			}
	}

	public final Set<TaskerRef> getAllLinked(PackageManager pm, TaskerData prefs)
	{
		Set<TaskerRef> allRefs = new HashSet<TaskerRef>();
		// The start entity is walked but not itself added, only what it links to.
		collectEntities(pm, prefs, this, allRefs);
		return allRefs;
	}

	public abstract EntityType getType();

	public final void setVariables(Bundle vbundle)
	{
		variables = vbundle;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setVariable(String name, String value)
	{
		if (variables == null)
			variables = new Bundle();

		variables.putString(name, value);
	}

	public final void load(ActionDataReader xml)
	{
		name = xml.getString("nme");
		description = xml.getStringOrDefault("descr", null);
		// A missing lock flag means unlocked.
		locked = xml.getBoolean("lk", false);

		// A missing edit date becomes the load time.
		editDate = xml.getLong("edate", System.currentTimeMillis());

		// default to assumption item is created now, may be overridden by loaded data
		createDate = xml.getLong("cdate", System.currentTimeMillis());

		// Privacy is an attribute on the name element; when it is missing, the field keeps its
		// current value rather than resetting to Unset.
		String privacyStr = xml.getAttribute("nme", "privacy");
		if (privacyStr != null)
			namePrivacy = PortalManager.parseVisibility(privacyStr);

		privacyStr = xml.getAttribute("descr", "privacy");
		if (privacyStr != null)
			descriptionPrivacy = PortalManager.parseVisibility(privacyStr);
	}

	protected final void save(ActionDataReader xml, int flags)
	{
		if (name != null)
			xml.putString("nme", name);
		if (description != null)
			xml.putString("descr", description);
		// Setting bit value 2 in flags leaves the lock out; the lock is only written when it is
		// true, and load treats a missing one as false.
		if (((flags & 2) == 0) && locked)
			xml.putBoolean("lk", locked);

		xml.putLong("edate", editDate);
		xml.putLong("cdate", createDate);

		// Unset privacy is not written, which load reads back as no attribute.
		if (namePrivacy != Visibility.Unset)
			xml.setAttribute("nme", "privacy", namePrivacy.toString());

		if (descriptionPrivacy != Visibility.Unset)
			xml.setAttribute("descr", "privacy", descriptionPrivacy.toString());
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final void removeVariable(String name)
	{
		if (variables != null)
			variables.remove(name);
	}

	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final boolean hasVariable(String name)
	{
		return variables != null && variables.containsKey(name);
	}

	public final String getVariable(String name)
	{
		// Returns null both when there is no bundle and when the key is absent.
		String res = null;
		if (variables == null)
			Logger.log("Entity", "getVariable: no bundle");
		else
			res = variables.getString(name);

		return res;
	}

	public final boolean isProtected()
	{
		// An item counts as protected if it is locked or active.
		return locked || active;
	}

	public final long getCreateDate()
	{
		return createDate;
	}

	public final void touchCreateDate()
	{
		createDate = System.currentTimeMillis();
	}

	public final String getName()
	{
		String res;
		if (hasName())
			res = name;
		else
		{
			// A missing name gives the placeholder "???" and is logged with the entity type.
			res = "???";
			Logger.log("Entity", "getName: " + getType().toString() + ": not set");
		}
		return res;
	}

	public final boolean hasName()
	{
		return name != null;
	}

	public final long getEditDate()
	{
		return editDate;
	}

	public final void touchEditDate()
	{
		editDate = System.currentTimeMillis();
	}

	public final boolean hasVariables()
	{
		return variables != null;
	}

	public final Bundle getVariables()
	{
		// After this call, hasVariables reports true even if nothing was stored.
		if (variables == null)
			variables = new Bundle();
		return variables;
	}
}
