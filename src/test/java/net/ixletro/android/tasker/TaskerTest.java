/*
 * Starts the app through AppStart.launch and expects a Tasker whose entity strip has four tabs,
 * Profile first and Variable last, with tab 0 selected, and Logger already initialized.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskerTest
{
	@Test
	public void launcherStartsMainScreen() throws Exception
	{
		Activity activity = AppStart.launch();
		assertTrue(activity instanceof Tasker);
		TabStrip tabs = ((Tasker) activity).entityTabs;
		assertEquals(4, tabs.getTabCount());
		assertEquals("Profile", ((android.widget.TextView) tabs.getTabLayout(0).findViewById(R.id.tab_text)).getText().toString());
		assertEquals("Variable", ((android.widget.TextView) tabs.getTabLayout(3).findViewById(R.id.tab_text)).getText().toString());
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(Logger.isInitialized());
	}
}
