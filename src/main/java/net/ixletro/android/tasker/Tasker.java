package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The launcher activity: the main screen with the entity-type tab strip (Profile, Task, Scene,
 * Variable), the project tab strip and the list of the current tab's items.
 */
public class Tasker extends Activity
{
	LinearLayout entityTabLayout;
	LinearLayout projectTabLayout;
	TabStrip entityTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.init(this);
		CrashHandler.installHandler("Tasker");
		ComponentUtils.init(this);
		ReflectionMirror.initialize(this);
		setContentView(R.layout.main);
		ThemeUtils.applyThemeToActivity(this);
		entityTabLayout = (LinearLayout) findViewById(R.id.entity_tabs);
		projectTabLayout = (LinearLayout) findViewById(R.id.project_tabs);

		entityTabs = new TabStrip(this, entityTabLayout, 0, 0);
		entityTabs.loadStateDrawables(TaskerUtils.getMainPrefs(this), false,
			getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		EntityType[] types = EntityType.values();
		for (int i = 0; i < types.length; i++)
		{
			entityTabs.addTabView(this);
			entityTabs.setTabText(i, types[i].toString());
			entityTabs.hideIcon(i);
		}
		entityTabs.setCurrentTab(0);
	}
}
