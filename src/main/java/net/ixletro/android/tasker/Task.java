package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A task: an ordered list of actions with an id, an optional name, a priority, an icon and a
 * collision mode (what happens when it is started while already running: 0 abort the new run,
 * 1 abort the running one, 2 run both). Saved as "Task" with the actions under "act0", "act1"...
 */
public class Task extends Entity implements TabFactory
{
	private static final String TYPE = "Task";
	private static final int VERSION = 1;

	private int id;
	private int priority = 5;
	private int collisionMode = 0;
	/** keep the device awake while the task runs (task properties) */
	private boolean stayAwake = false;
	private ImageArgIcon icon = new ImageArgIcon();
	private final List<TaskAction> actions = new ArrayList<TaskAction>();

	public Task(int id)
	{
		this.id = id;
	}

	public Task(ActionDataReader state)
	{
		state.checkTypeAndVersion(TYPE, VERSION);
		load(state);
		id = state.getInt("tid");
		priority = state.getInt("pri", 5);
		collisionMode = state.getInt("cmode", 0);
		stayAwake = state.getBoolean("stay", false);
		if (state.has("icon"))
			icon = new ImageArgIcon(state.readArg("icon"));
		for (int i = 0; ; i++)
		{
			ActionDataReader actionState = state.readArg(ActionDataReader.argKey("act", i));
			if (actionState == null)
				break;
			actions.add(new TaskAction(actionState));
		}
	}

	/**
	 * Defaults (priority 5, collision mode 0, default icon) are left out.
	 */
	@Override
	public ActionDataReader createTab(int flags)
	{
		ActionDataReader state = new ActionDataReader(TYPE, VERSION);
		save(state, flags);
		state.putInt("tid", id);
		if (priority != 5)
			state.putInt("pri", priority);
		if (collisionMode != 0)
			state.putInt("cmode", collisionMode);
		if (stayAwake)
			state.putBoolean("stay", true);
		if (!icon.isDefaultIcon())
			state.putChild("icon", icon.createTab(flags));
		state.putList("act", actions, flags);
		return state;
	}

	public final Task copy()
	{
		return new Task(createTab(0));
	}

	@Override
	public final EntityType getType()
	{
		return EntityType.Task;
	}

	/**
	 * The refs of every action's arguments: apps, icons, tasks and scenes it uses.
	 */
	@Override
	public final Set<TaskerRef> getLinkedItems(PackageManager pm)
	{
		Set refs = new HashSet();
		for (TaskAction a : actions)
			a.collectReferences(refs);
		icon.collectReferences(refs);
		return refs;
	}

	public final int getId()
	{
		return id;
	}

	public final void setId(int id)
	{
		this.id = id;
	}

	public final int getPriority()
	{
		return priority;
	}

	public final void setPriority(int priority)
	{
		this.priority = priority;
	}

	public final int getCollisionMode()
	{
		return collisionMode;
	}

	public final void setCollisionMode(int mode)
	{
		collisionMode = mode;
	}

	public final boolean isStayAwake()
	{
		return stayAwake;
	}

	public final void setStayAwake(boolean stayAwake)
	{
		this.stayAwake = stayAwake;
	}

	public final ImageArgIcon getIcon()
	{
		return icon;
	}

	public final void setIcon(ImageArgIcon icon)
	{
		this.icon = icon;
	}

	public final int getNumActions()
	{
		return actions.size();
	}

	public final TaskAction getAction(int index)
	{
		return actions.get(index);
	}

	public final void addAction(TaskAction action)
	{
		actions.add(action);
	}

	/**
	 * An index past the end appends.
	 */
	public final void addAction(TaskAction action, int index)
	{
		if (index >= actions.size())
			actions.add(action);
		else
			actions.add(index, action);
	}

	/**
	 * Returns false, changing nothing, for an index outside the list.
	 */
	public final boolean setAction(int index, TaskAction action)
	{
		if (index < 0 || index >= actions.size())
			return false;
		actions.set(index, action);
		return true;
	}

	public final void removeAction(int index)
	{
		actions.remove(index);
	}

	public final void clearActions()
	{
		actions.clear();
	}

	/**
	 * The action labels, "" for an action without one, in action order.
	 */
	public final ArrayList<String> getLabels()
	{
		ArrayList<String> labels = new ArrayList<String>();
		for (TaskAction a : actions)
			labels.add(a.hasLabel() ? a.getLabel() : "");
		return labels;
	}

	/**
	 * The name, or for an unnamed task its action names joined with ", ".
	 */
	public final String getDescription()
	{
		if (hasName())
			return getName();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < actions.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(actions.get(i).getName());
		}
		return sb.toString();
	}

	/**
	 * True when every action has a code that the action table or a plugin (codes from 1000 up)
	 * can run.
	 */
	public final boolean isValid()
	{
		for (TaskAction a : actions)
			if (a.getCode() < 1000 && !ActionSpecs.isKnownCode(a.getCode()))
				return false;
		return true;
	}

	/**
	 * True when no action (enabled ones only, unless includeDisabled) refers to a missing
	 * argument target.
	 */
	public final boolean checkReferences(boolean includeDisabled)
	{
		for (TaskAction a : actions)
			if ((includeDisabled || a.isEnabled()) && a.hasMissingArgs(null))
				return false;
		return true;
	}

	/**
	 * True when an enabled action cannot run as set up on this device.
	 */
	public final boolean hasProblem(Context context)
	{
		for (TaskAction a : actions)
			if (a.isEnabled() && a.hasMissingArgs(context))
				return true;
		return false;
	}

	/**
	 * Resolves every action's arguments against the store, which marks the missing ones.
	 */
	public final void checkAvailability(PackageManager pm, TaskerData data)
	{
		for (TaskAction a : actions)
			a.resolve(pm, data);
	}

	/**
	 * Scans (detect) or collects into names the variables the actions use, as
	 * VariableUtil.scanOrCollect does.
	 */
	public final void addNames(boolean detect, Set names, boolean locals, boolean builtIn)
	{
		for (TaskAction a : actions)
			a.collectVariables(detect, names, locals, builtIn);
	}
}
