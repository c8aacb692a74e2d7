package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon picker: a grid of the app's built-in icons and, when asked for, the launcher icons of
 * the installed apps. The picked icon comes back packed in the result's "icon" extra.
 */
public class ImageSelect extends Activity implements AdapterView.OnItemClickListener
{
	static final String EXTRA_FLAGS = "flags";
	static final String EXTRA_ICON = "icon";

	/** flag bits: which sources are offered */
	static final int SOURCE_BUILTIN = 1;
	static final int SOURCE_APPS = 2;

	private static final int[] BUILTIN_ICONS = {
		R.drawable.zzh_icon_icon, R.drawable.icon_tasker, R.drawable.icon_play, R.drawable.icon_camera,
		R.drawable.icon_connect, R.drawable.icon_display, R.drawable.icon_battery_small,
		R.drawable.icon_hardware_small, R.drawable.icon_lock_small, R.drawable.icon_variable,
		R.drawable.icon_text_file, R.drawable.zzz_web, R.drawable.zzn_icon_zoom,
	};

	private final List<ImageArgIcon> icons = new ArrayList<ImageArgIcon>();

	/**
	 * Names of the built-in icons (their drawable names), for icon-name arguments. withDefault
	 * keeps the default icon and withAppIcon the app's own icon.
	 */
	public static List getBuiltinNames(boolean withDefault, boolean withAppIcon)
	{
		List names = new ArrayList();
		for (java.lang.reflect.Field f : drawableFields())
		{
			try
			{
				int id = f.getInt(null);
				if (!withDefault && id == R.drawable.zzh_icon_icon || !withAppIcon && id == R.drawable.icon_tasker)
					continue;
				for (int builtin : BUILTIN_ICONS)
					if (builtin == id)
						names.add(f.getName());
			}
			catch (IllegalAccessException e)
			{
				// R fields are public
			}
		}
		return names;
	}

	/**
	 * The fields of the app's drawable ids.
	 */
	static java.lang.reflect.Field[] drawableFields()
	{
		try
		{
			return Class.forName(ImageSelect.class.getPackage().getName() + ".R$drawable").getFields();
		}
		catch (ClassNotFoundException e)
		{
			Logger.error("ImageSelect", "no drawable ids: " + e);
			return new java.lang.reflect.Field[0];
		}
	}

	public static Intent getIntent(Context context, int flags)
	{
		Intent intent = new Intent(context, ImageSelect.class);
		intent.putExtra(EXTRA_FLAGS, flags);
		return intent;
	}

	/**
	 * The icon picked, or null when the result holds none.
	 */
	public static ImageArgIcon getResultIcon(Intent data)
	{
		Bundle b = data == null ? null : data.getBundleExtra(EXTRA_ICON);
		return b == null ? null : new ImageArgIcon(new ActionDataReader(b));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		int flags = getIntent().getIntExtra(EXTRA_FLAGS, SOURCE_BUILTIN);

		if ((flags & SOURCE_BUILTIN) != 0)
			for (int id : BUILTIN_ICONS)
				icons.add(new ImageArgIcon(id));

		if ((flags & SOURCE_APPS) != 0)
		{
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			for (ResolveInfo ri : getPackageManager().queryIntentActivities(launcher, 0))
			{
				ImageArgIcon icon = new ImageArgIcon();
				icon.setPackageAndClass(ri.activityInfo.packageName, ri.activityInfo.name);
				icons.add(icon);
			}
		}

		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(TaskerUtils.scaleToDensity(56));
		grid.setAdapter(new ImageSelectAdapter(this, icons));
		grid.setOnItemClickListener(this);
		setContentView(grid);
		setTitle(R.string.app_name);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ICON, icons.get(position).createTab(0).toBundle()));
		finish();
	}
}
