/*
 * Checks ResourceUtils' lookups under Robolectric. Ids that the app or the platform defines give
 * the same text as Context.getString, while ids such as 547, 89, 79 and 58 give marker strings
 * built from the id itself.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest
{
	@Test
	public void realIdsComeFromResources()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.app_name), ResourceUtils.getString(context, R.string.app_name));
		assertEquals(context.getString(android.R.string.ok),
				ResourceUtils.getString(context.getResources(), android.R.string.ok, new Object[0]));
	}

	@Test
	public void hiddenIdGivesMarkerWithArguments()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("#547", ResourceUtils.getString(context, 547, new Object[0]));
		// Each argument follows the marker after a space: id 547 with "a" and 3 gives "#547 a 3".
		assertEquals("#547 a 3", ResourceUtils.getString(context, 547, "a", 3));
		// With a null context, getStringOr returns its default.
		assertEquals("fallback", ResourceUtils.getStringOr(null, 547, "fallback"));
	}

	@Test
	public void hiddenArrayIdGivesCountedItems()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Array items read "#id:index", and the item count depends on the id: 13 for 89, 100 for
		// 79 and 5 for 58.
		String[] operators = ResourceUtils.getStringArray(context.getResources(), 89);
		assertEquals(13, operators.length);
		assertEquals("#89:0", operators[0]);
		assertEquals("#89:12", operators[12]);
		assertEquals(100, ResourceUtils.getStringArray(context, 79).length);
		assertArrayEquals(new String[] { "#58:0", "#58:1", "#58:2", "#58:3", "#58:4" },
				ResourceUtils.getStringArray(context, 58));
	}
}
