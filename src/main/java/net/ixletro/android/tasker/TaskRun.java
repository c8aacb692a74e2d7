package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One run of a task in ExecuteService: the task, its priority, its local variables, the index of
 * the next action, the state of the for loops it is inside, and the run of a task it performs.
 */
final class TaskRun
{
	final Task task;
	final String name;
	final int priority;
	final long sequence;
	final boolean flashErrors;
	final Bundle locals;

	/** index of the next action to run */
	int next = 0;

	/** the run does not go on before this time (wait, wait until) */
	long wakeAt = 0;

	/** the action at next is a wait that has already been started */
	boolean waiting = false;

	boolean stopped = false;
	boolean failed = false;

	/** for-loop action index -> the items still to be taken (List of String) */
	final Map forItems = new HashMap();

	/** set by a return action */
	String returnValue = null;

	/** the first action has been taken up (the start is in the run log) */
	boolean started = false;

	/** the run of the task that this one performs and waits for */
	TaskRun child = null;

	/** how many performing runs stand above this one */
	int depth = 0;

	/** the group title (ActionSpecs.getGroupTitle) this run holds while inside such an action */
	String heldGroup = null;

	/** the scene the action at next has shown and waits on, and whether it has been seen shown */
	DisplayConfig heldScene = null;
	boolean sceneSeen = false;

	TaskRun(Task task, int priority, long sequence, boolean flashErrors, Bundle locals)
	{
		this.task = task;
		this.name = task.hasName() ? task.getName() : null;
		this.priority = priority;
		this.sequence = sequence;
		this.flashErrors = flashErrors;
		this.locals = (locals == null) ? new Bundle() : locals;
	}

	/**
	 * The name, or for an unnamed task its action names, for the run log.
	 */
	String describe()
	{
		return task.getDescription();
	}

	boolean isFinished()
	{
		return stopped || next >= task.getNumActions();
	}

	/**
	 * Higher priority first, then first queued first.
	 */
	boolean goesBefore(TaskRun other)
	{
		if (priority != other.priority)
			return priority > other.priority;
		return sequence < other.sequence;
	}

	List takeForItems(int index)
	{
		return (List) forItems.get(index);
	}
}
