package net.ixletro.android.tasker;

import android.content.Context;

import java.util.List;

/**
 * The spec of an action, state or event: its code, name string id, category, setting name (also
 * its help page name) and the specs of its arguments. The arguments come as a flat list of groups
 * of fieldsPerArg values: kind (0 int, 1 string, 2 app, 3 bool, 4 image, 5 bundle, 6 other),
 * name string id, value spec (see ValueUtil), privacy (1 private, 0 public) and, in groups of 5,
 * a display code (1 shows the argument in the action's summary).
 */
public abstract class ActionBase
{
	public final int code;
	public final int category;

	private final int nameId;
	private final String settingName;

	private final int[] argKinds;
	private final int[] argNameIds;
	private final String[] argSpecs;
	private final int[] argPrivacy;
	private final int[] argCodes;

	public ActionBase(int code, int nameId, int category, String settingName, int fieldsPerArg, Object... args)
	{
		this.code = code;
		this.nameId = nameId;
		this.category = category;
		this.settingName = settingName;

		int count = args.length / fieldsPerArg;
		argKinds = new int[count];
		argNameIds = new int[count];
		argSpecs = new String[count];
		argPrivacy = new int[count];
		argCodes = new int[count];

		for (int i = 0; i < count; i++)
		{
			int base = i * fieldsPerArg;
			argKinds[i] = (Integer) args[base];
			argNameIds[i] = (Integer) args[base + 1];
			argSpecs[i] = (String) args[base + 2];
			argPrivacy[i] = (Integer) args[base + 3];
			// groups without a display code show the argument
			argCodes[i] = fieldsPerArg > 4 ? (Integer) args[base + 4] : 1;
		}
	}

	public final int getNameId()
	{
		return nameId;
	}

	/**
	 * Null for specs without one.
	 */
	public final String getSettingName()
	{
		return settingName;
	}

	public final int getArgCount()
	{
		return argKinds.length;
	}

	public final boolean hasOptions()
	{
		return getArgCount() > 0;
	}

	public final int getArgKind(int i)
	{
		return argKinds[i];
	}

	public final int getArgNameId(int i)
	{
		return argNameIds[i];
	}

	public final String getArgSpec(int i)
	{
		return argSpecs[i];
	}

	public final Visibility getArgVisibility(int i)
	{
		return argPrivacy[i] == 1 ? Visibility.Private : Visibility.Public;
	}

	public final int getArgCode(int i)
	{
		return argCodes[i];
	}

	/**
	 * Fills params with one new argument per spec, at its starting value.
	 */
	public final void initParams(List params)
	{
		for (int i = 0; i < getArgCount(); i++)
			params.add(createArg(i));
	}

	/**
	 * Appends argument i read from node, or a new one when node is null (a record saved before
	 * the argument existed).
	 */
	public final void addArg(int i, ActionDataReader node, List params)
	{
		if (node == null)
			params.add(createArg(i));
		else
		{
			switch (argKinds[i])
			{
			case 0: params.add(new IntArg(node)); break;
			case 1: params.add(new StringItem(node, isEncrypted(i))); break;
			case 2: params.add(new AppActionArg(node)); break;
			case 3: params.add(new BoolArg(node)); break;
			case 4: params.add(new ImageArgIcon(node)); break;
			case 5: params.add(new BundleArg(node)); break;
			default: params.add(new GenericArg(node)); break;
			}
		}
	}

	/**
	 * Writes argument i under key "arg" i. Strings of the kinds StringItem.isValidKind names are
	 * written encrypted.
	 */
	public final void saveArgs(ActionDataReader node, List params, int version)
	{
		for (int i = 0; i < params.size(); i++)
		{
			ActionArg arg = (ActionArg) params.get(i);
			ActionDataReader argNode;
			if (i < getArgCount() && argKinds[i] == 1 && isEncrypted(i))
				argNode = ((StringItem) arg).toNode(version, true);
			else
				argNode = arg.createTab(version);
			node.putChild(ActionDataReader.argKey("arg", i), argNode);
		}
	}

	private boolean isEncrypted(int i)
	{
		return StringItem.isValidKind(ValueUtil.getKey(argSpecs[i]));
	}

	private ActionArg createArg(int i)
	{
		switch (argKinds[i])
		{
		case 0: return new IntArg(ValueUtil.getDefault(argSpecs[i]));
		case 1: return new StringItem("");
		case 2: return new AppActionArg();
		case 3: return new BoolArg(argSpecs[i].equals("true") ? 1 : 0);
		case 4: return new ImageArgIcon();
		case 5: return new BundleArg();
		default: return new GenericArg();
		}
	}

	/**
	 * Adds a search result for each spec whose name matches the editor, or for every spec when all
	 * is set. names[i] names specs[i]. Each result carries the spec's help page, made from the
	 * help prefix and the setting name: "ah" and "vibrate" give "help/ah_vibrate.html". Specs
	 * without a name or setting name have no page and are left out.
	 */
	public static void addFeatureItems(Context context, Editor editor, ContextCategory category, String[] names, String helpPrefix, ActionBase[] specs, boolean all, List items)
	{
		for (int i = 0; i < specs.length; i++)
		{
			String name = names[i];
			String pageName = specs[i].getSettingName();
			if (name == null || pageName == null)
				continue;

			boolean match = editor.matches(name);
			if (match || all)
				items.add(new ProjectListItem(category, name, match, "help/" + helpPrefix + "_" + pageName + ".html"));
		}
	}
}
