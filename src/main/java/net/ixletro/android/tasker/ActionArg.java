package net.ixletro.android.tasker;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base of every action, state and scene element argument. It keeps what all arguments share: a
 * privacy choice (Unset means the owner's spec decides), and whether the last resolve found a
 * thing the argument refers to missing. Subclasses write their value in createTab after
 * writeBase, and read it after the reading constructor.
 */
public abstract class ActionArg implements TabFactory
{
	private Visibility visibility = Visibility.Unset;

	// set by resolve
	private boolean missing = false;
	private boolean modified = false;

	public ActionArg()
	{
	}

	/**
	 * A null node leaves the defaults, so the subclasses can be built from an absent record.
	 */
	public ActionArg(ActionDataReader node, String typeName, int version)
	{
		if (node != null)
		{
			node.checkTypeAndVersion(typeName, version);
			// A missing "privacy" key is an Unset choice, as writeBase leaves it out.
			if (node.has("privacy"))
				visibility = Visibility.valueOf(node.getString("privacy"));
		}
	}

	/**
	 * Writes the shared fields into the node of a subclass.
	 */
	public final void writeBase(ActionDataReader node)
	{
		if (visibility != Visibility.Unset)
			node.putString("privacy", visibility.toString());
	}

	@Override
	public abstract ActionDataReader createTab(int version);

	public final Visibility getVisibility()
	{
		return visibility;
	}

	public final void setVisibility(Visibility v)
	{
		visibility = v;
	}

	/**
	 * The references the argument holds by itself, whatever owns it. None here; app and icon
	 * arguments add theirs.
	 */
	public void collectReferences(Set<TaskerRef> refs)
	{
	}

	/**
	 * The references of argument index of action code. sname is the value of the action's scene
	 * name argument, or null. Subclasses whose meaning depends on the action's spec override this.
	 */
	public void collectReferences(Set refs, int code, int index, String sname)
	{
		collectReferences(refs);
	}

	/**
	 * Checks that everything argument index of action code refers to exists. Afterwards isMissing
	 * tells the result and isModified whether it changed.
	 */
	public void resolve(PackageManager pm, DataProvider dp, int code, int index, String sname)
	{
		Set refs = new HashSet();
		collectReferences(refs, code, index, sname);
		setResolved(pm, dp, refs);
	}

	/**
	 * As above, for an argument outside an action: only the references it holds by itself count.
	 */
	public void resolve(PackageManager pm, DataProvider dp)
	{
		Set<TaskerRef> refs = new HashSet<TaskerRef>();
		collectReferences(refs);
		setResolved(pm, dp, refs);
	}

	private void setResolved(PackageManager pm, DataProvider dp, Set refs)
	{
		boolean nowMissing = false;
		for (Iterator i = refs.iterator(); i.hasNext(); )
		{
			if (!((TaskerRef) i.next()).exists(pm, dp))
			{
				nowMissing = true;
				break;
			}
		}
		modified = (nowMissing != missing);
		missing = nowMissing;
	}

	public final boolean isMissing()
	{
		return missing;
	}

	public final boolean isModified()
	{
		return modified;
	}
}
