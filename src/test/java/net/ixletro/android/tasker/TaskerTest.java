package net.ixletro.android.tasker;

import static org.junit.Assert.assertNotNull;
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
		assertNotNull(((Tasker) activity).entityTabLayout);
		assertTrue(Logger.isInitialized());
	}
}
