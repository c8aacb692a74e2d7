package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The launcher activity: the main screen with the entity-type tab strip, the project tab strip
 * and the list of the current tab's items.
 */
public class Tasker extends Activity
{
	LinearLayout entityTabLayout;
	LinearLayout projectTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.init(this);
		setContentView(R.layout.main);
		entityTabLayout = (LinearLayout) findViewById(R.id.entity_tabs);
		projectTabLayout = (LinearLayout) findViewById(R.id.project_tabs);
	}
}
