package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.Set;

/**
 * One entry of a list element or of an action's item list: a label, an optional icon, an
 * optional action run when the entry is tapped, an optional value (a text that may hold
 * variables) and whether it is selected. Stored as "ListItem" with keys label, icon, action,
 * value and sel.
 */
public final class ListItem extends ActionArg
{
	private static final String TYPE_NAME = "ListItem";
	private static final int VERSION = 1;

	private String label;
	private ImageArgIcon icon;
	private TaskAction action;
	private StringItem value = null;
	private boolean selected = false;

	/**
	 * icon and action may be null.
	 */
	public ListItem(String label, ImageArgIcon icon, TaskAction action)
	{
		setLabel(label);
		this.icon = icon;
		this.action = action;
	}

	public ListItem(ActionDataReader node)
	{
		super(node, TYPE_NAME, VERSION);

		if (node != null)
		{
			label = node.getString("label");
			if (node.has("icon"))
				icon = new ImageArgIcon(node.readArg("icon"));
			if (node.has("action"))
				action = new TaskAction(node.readArg("action"));
			if (node.has("value"))
				value = new StringItem(node.readArg("value"), false);
			selected = node.getBoolean("sel", false);
		}
	}

	@Override
	public ActionDataReader createTab(int version)
	{
		ActionDataReader node = new ActionDataReader(TYPE_NAME, VERSION);
		writeBase(node);
		if (hasLabel())
			node.putString("label", label);
		if (hasIcon())
			node.putChild("icon", icon.createTab(version));
		if (hasAction())
			node.putChild("action", action.createTab(version));
		if (hasValue())
			node.putChild("value", value.createTab(version));
		if (selected)
			node.putBoolean("sel", true);
		return node;
	}

	public String getName()
	{
		return label;
	}

	public boolean hasLabel()
	{
		return label != null;
	}

	/**
	 * An empty label counts as none.
	 */
	public void setLabel(String label)
	{
		this.label = (label == null || label.length() == 0) ? null : label;
	}

	/**
	 * The default icon counts as none.
	 */
	public boolean hasIcon()
	{
		return icon != null && !icon.isDefaultIcon();
	}

	public ImageArgIcon getIcon()
	{
		if (icon == null)
			icon = new ImageArgIcon();
		return icon;
	}

	public void setIcon(ImageArgIcon icon)
	{
		this.icon = icon;
	}

	public boolean hasAction()
	{
		return action != null;
	}

	public TaskAction getAction()
	{
		return action;
	}

	public void setAction(TaskAction action)
	{
		this.action = action;
	}

	public boolean hasValue()
	{
		return value != null && value.hasValue();
	}

	public StringItem getValue()
	{
		return value;
	}

	public void setValue(StringItem value)
	{
		this.value = value;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void select()
	{
		selected = true;
	}

	public void deselect()
	{
		selected = false;
	}

	/**
	 * The icon's and the action's references.
	 */
	@Override
	public void collectReferences(Set refs)
	{
		if (hasIcon())
			icon.collectReferences(refs);
		if (hasAction())
			action.collectReferences(refs);
	}

	/**
	 * Scans (bDetect) or collects the variables of the label, the value and the action.
	 */
	public void collectVariables(boolean bDetect, Set names, boolean locals, boolean builtIn)
	{
		if (hasLabel())
			VariableUtil.scanOrCollect(label, bDetect, names, locals, builtIn);
		if (hasValue())
			VariableUtil.scanOrCollect(value.getValue(), bDetect, names, locals, builtIn);
		if (hasAction())
			action.collectVariables(bDetect, names, locals, builtIn);
	}

	/**
	 * Replaces regex in the value by replacement.
	 */
	public void replaceInValue(String regex, String replacement)
	{
		if (value != null)
			value.replaceInValue(regex, replacement);
	}

	/**
	 * A scene renamed from oldValue to newValue: the item's action follows it.
	 */
	public void replaceValue(String oldValue, String newValue)
	{
		if (hasAction())
			action.replaceSnameValue(oldValue, newValue);
	}

	public String describe(Resources res)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(hasLabel() ? label : "");
		if (hasIcon())
			sb.append(" [").append(icon.getDisplayName()).append(']');
		if (hasAction())
			sb.append(" -> ").append(action.getDisplayString(res, false));
		if (hasValue())
			sb.append(" = ").append(value.getValue());
		return sb.toString();
	}
}
