/*
 * Holds a task action with a display label and description besides the base action fields. The
 * base gets a fixed value of 5.
 */
package net.ixletro.android.tasker;

public final class TaskMessage extends ActionBase
{
	private String label;
	private String description;

	public TaskMessage(int taskId, int category, int code, String label, String description, String name, Object ... args)
	{
		super(taskId, category, code, name, 5, args);
		this.label = label;
		this.description = description;
	}

	public final String getDescription() { return description; }
	public final String getLabel() { return label; }
}
