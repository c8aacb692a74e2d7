package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Application context (type 0): active while one of its apps is in front. Each app is a package,
 * an activity class and the label shown for it; the first app gives the icon and the single
 * package, class and label.
 */
public class AppContext extends TaskerContext implements TabFactory
{
	private final List<String> packages = new ArrayList<String>();
	private final List<String> classes = new ArrayList<String>();
	private final List<String> labels = new ArrayList<String>();

	public static String elementName()
	{
		return "App";
	}

	public static int elementVersion()
	{
		return 1;
	}

	public AppContext(ActionDataReader state)
	{
		super(0);
		state.checkTypeAndVersion(elementName(), elementVersion());
		for (int i = 0; state.has(ActionDataReader.argKey("pkg", i)); i++)
		{
			packages.add(state.getString(ActionDataReader.argKey("pkg", i)));
			classes.add(state.getStringOrDefault(ActionDataReader.argKey("cls", i), ""));
			labels.add(state.getStringOrDefault(ActionDataReader.argKey("lbl", i), ""));
		}
		loadFrom(state);
	}

	@Override
	public final ActionDataReader createTab(int flags)
	{
		ActionDataReader state = new ActionDataReader(elementName(), elementVersion());
		for (int i = 0; i < packages.size(); i++)
		{
			state.putString(ActionDataReader.argKey("pkg", i), packages.get(i));
			state.putString(ActionDataReader.argKey("cls", i), classes.get(i));
			state.putString(ActionDataReader.argKey("lbl", i), labels.get(i));
		}
		saveTo(state);
		return state;
	}

	public final AppContext copy()
	{
		return new AppContext(createTab(0));
	}

	public final int getPackageCount()
	{
		return packages.size();
	}

	public final String getPackage(int i)
	{
		return packages.get(i);
	}

	public final String getPackageName()
	{
		return packages.isEmpty() ? null : packages.get(0);
	}

	public final String getClassName()
	{
		return classes.isEmpty() ? null : classes.get(0);
	}

	public final String getLabel()
	{
		return labels.isEmpty() ? "" : labels.get(0);
	}

	/**
	 * The app labels joined with ", "; a missing label shows its package.
	 */
	@Override
	public final String getLabel(Resources res)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < packages.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(labels.get(i).length() > 0 ? labels.get(i) : packages.get(i));
		}
		return sb.toString();
	}

	public final ImageArgIcon getIcon()
	{
		ImageArgIcon icon = new ImageArgIcon();
		if (!packages.isEmpty())
			icon.setPackageAndClass(getPackageName(), getClassName());
		return icon;
	}

	/**
	 * Only AppContexts are ordered, by custom name or else label, ignoring case.
	 */
	@Override
	public int compareTo(Object o)
	{
		TaskerContext other = (TaskerContext) o;
		if (other.getClass() != AppContext.class)
			return 0;
		String mine = hasCustomName() ? getCustomName() : getLabel();
		String theirs = other.hasCustomName() ? other.getCustomName() : ((AppContext) other).getLabel();
		return mine.compareToIgnoreCase(theirs);
	}
}
