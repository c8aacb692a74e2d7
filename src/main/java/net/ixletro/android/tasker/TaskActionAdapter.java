package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the task editor's action list: for each action of the task its number, its group's
 * icon, its name, its label, its arguments and its condition, with a grab strip on the right for
 * dragging. Disabled actions are drawn faded. The item id of a row is its index in the task.
 * The display settings "taskEditActionLabels", "taskEditArgLabels" and "taskEditTypeIcon" (all on
 * by default) are read on every bind, so toggling them and invalidating the list shows at once.
 */
final class TaskActionAdapter extends BaseAdapter
{
	private final Context context;
	private final LayoutInflater inflater;
	private final Task task;
	private final SharedPreferences prefs;
	private final boolean dragSupported;

	TaskActionAdapter(Context context, ListDragHelper dragHelper, Task task)
	{
		this.context = context;
		this.task = task;
		inflater = LayoutInflater.from(context);
		prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);
		dragSupported = ListDragHelper.isDragSupported(context);
	}

	/**
	 * Moves the action at from to position to, the others closing up around it.
	 */
	public final void moveAction(int from, int to)
	{
		if (from == to || from < 0 || to < 0)
			return;
		TaskAction action = task.getAction(from);
		task.removeAction(from);
		task.addAction(action, to);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return task.getNumActions();
	}

	@Override
	public final Object getItem(int position)
	{
		return task.getAction(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent)
	{
		if (v == null)
			v = inflater.inflate(R.layout.taskaction_item, parent, false);

		final Resources res = context.getResources();
		final TaskAction action = task.getAction(position);
		final int code = action.getCode();

		((TextView) v.findViewById(R.id.index)).setText(Integer.toString(position + 1));
		((TextView) v.findViewById(R.id.name)).setText(action.getName());

		final ImageView typeIcon = (ImageView) v.findViewById(R.id.type_icon);
		// group 140 (removed actions) has no icon
		if (prefs.getBoolean("taskEditTypeIcon", true) && !ActionSpecs.isPlugin(code) && !ActionSpecs.isDeprecated(code))
		{
			typeIcon.setImageResource(ActionSpecs.getDrawableId(ActionSpecs.getGroup(code)));
			typeIcon.setVisibility(View.VISIBLE);
		}
		else
			typeIcon.setVisibility(View.GONE);

		final TextView label = (TextView) v.findViewById(R.id.label);
		final boolean showLabel = prefs.getBoolean("taskEditActionLabels", true) && action.hasLabel()
				&& action.getLabel().length() > 0;
		label.setText(showLabel ? action.getLabel() : "");
		label.setVisibility(showLabel ? View.VISIBLE : View.GONE);

		final boolean argLabels = prefs.getBoolean("taskEditArgLabels", true);
		final StringBuilder args = new StringBuilder();
		for (int i = 0; i < action.getArgCount(); i++)
		{
			String text = action.getArgText(res, i);
			if (text == null || text.length() == 0)
				continue;
			if (args.length() > 0)
				args.append('\n');
			if (argLabels)
				args.append(action.getArgName(res, i)).append(": ");
			args.append(text);
		}
		final TextView argsView = (TextView) v.findViewById(R.id.args);
		argsView.setText(args.toString());
		argsView.setVisibility(args.length() > 0 ? View.VISIBLE : View.GONE);

		final TextView condition = (TextView) v.findViewById(R.id.condition);
		condition.setText(action.hasOperator() ? action.getDescription(res) : "");
		condition.setVisibility(action.hasOperator() ? View.VISIBLE : View.GONE);

		v.setAlpha(action.isEnabled() ? 1.0f : 0.4f);

		ListDragHelper.configureDragMargin(context, v.findViewById(R.id.drag_margin), dragSupported,
				parent.getWidth(), 52, res.getColor(R.color.drag_margin));
		return v;
	}
}
