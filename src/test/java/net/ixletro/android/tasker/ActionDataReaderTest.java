/*
 * Runs under Robolectric and checks that an ActionDataReader store survives being written to text
 * with serialize(0) and parsed back by the text constructor. It covers strings, attributes,
 * numbers, booleans, child stores and factory-built lists. It also checks that copying a
 * TaskAction turns an unset text into an empty one. Finally, it checks that a read store rejects a
 * wrong class name and gives defaults or null for keys it lacks.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The packed object store written to its XML text form and read back, and its type check.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDataReaderTest
{
	/**
	 * Holds XML special characters, quotes, CR/LF, a tab and a trailing space, so the round trip
	 * must escape and keep every one of them.
	 */
	private static final String TRICKY = "a<b & \"c\" > 'd'\r\nsecond\tline ";

	@Test
	public void textFormReadsBackEqual()
	{
		ActionDataReader store = new ActionDataReader("Profile", 2);
		store.putString("nme", TRICKY);
		store.setAttribute("nme", "privacy", "x\"<&>\ny");
		store.putString("empty", "");
		store.putInt("id", -42);
		store.putLong("cdate", 1234567890123L);
		store.putBoolean("lk", true);
		ActionDataReader child = new ActionDataReader("Img", 1);
		child.putString("pkg", "a.b");
		store.putChild("icon", child);
		List<TabFactory> list = new ArrayList<TabFactory>();
		for (int i = 0; i < 2; i++)
		{
			final int n = i;
			list.add(new TabFactory() {
				public ActionDataReader createTab(int flags)
				{
					ActionDataReader item = new ActionDataReader("Item", 1);
					item.putInt("n", n + flags);
					return item;
				}
			});
		}
		// putList calls each factory with flags 10, so item 1 gets n = 1 + 10 = 11, which is
		// checked below through argKey("con", 1).
		store.putList("con", list, 10);

		String text = store.serialize(0);
		ActionDataReader read = new ActionDataReader(text);

		assertEquals("Profile", read.getClassName());
		assertEquals(2, read.getVersion());
		assertEquals(TRICKY, read.getString("nme"));
		assertEquals("x\"<&>\ny", read.getAttribute("nme", "privacy"));
		assertEquals("", read.getString("empty"));
		assertEquals(-42, read.getInt("id"));
		assertEquals(1234567890123L, read.getLong("cdate"));
		assertTrue(read.getBoolean("lk", false));
		assertEquals("Img", read.readArg("icon").getClassName());
		assertEquals("a.b", read.readArg("icon").getString("pkg"));
		assertEquals(11, read.readArg(ActionDataReader.argKey("con", 1)).getInt("n"));
		// Writing the read store out again must give the same text, so reading back neither drops
		// nor reorders entries.
		assertEquals(text, read.serialize(0));
	}

	@Test
	public void actionWithAnUnsetTextCopiesWithAnEmptyOne()
	{
		TaskAction set = new TaskAction(547);
		set.setArgString(1, null);
		assertEquals("", set.copy().getStringArg(1).getValue());
	}

	@Test
	public void wrongTypeIsRefusedAndMissingKeysGiveDefaults()
	{
		ActionDataReader read = new ActionDataReader(new ActionDataReader("Time", 1).serialize(0));
		// A matching class name makes checkTypeAndVersion return the stored version.
		assertEquals(1, read.checkTypeAndVersion("Time", 1));
		try
		{
			read.checkTypeAndVersion("Profile", 2);
			fail("wrong type accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// The store was written with no entries, so the supplied default 5 comes back, while
		// string and child lookups give null.
		assertEquals(5, read.getInt("pri", 5));
		assertNull(read.getString("nme"));
		assertNull(read.readArg("con0"));
	}
}
