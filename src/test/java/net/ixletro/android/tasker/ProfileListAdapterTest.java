/*
 * Builds one activity and a TaskerData with a single project, profile and task, then checks the
 * row that ProfileListAdapter draws for that profile. setUp gives the profile a 7:30 to 9:00 time
 * range, a set of days and the task named Greet, so the adapter always has exactly one row. The
 * first two tests ask getView for a new row after each change to the profile or its contexts. The
 * tap test keeps one row and clicks its name twice, reading the same views and the handler's
 * record after each click.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The profile list's rows: what a row shows of its profile, and the rules the row rests on (name
 * colour, lock icon, collapse on a tap of the name).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileListAdapterTest
{
	private Activity activity;
	private Resources res;
	private TaskerData data;
	/**
	 * Filled again by setUp before each test, so flags that a test sets on the profile or its
	 * contexts do not carry over.
	 */
	private TaskerProfile profile;
	/**
	 * time and days are kept so tests can compare the row's text with their labels and mark them
	 * dirty.
	 */
	private TimeRange time;
	private DayState days;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		res = activity.getResources();
		TaskerUtils.initDensity(activity);
		data = new TaskerData(activity);
		Project project = new Project("Home");
		data.addProject(project);

		Task task = TaskerData.newTask();
		task.addAction(new TaskAction(547));
		data.mergeTask(task);
		// This name is what the row's first task line must show.
		data.setTaskName(task, "Greet", 0);

		profile = new TaskerProfile(activity, 1);
		profile.setName("Mornings");
		time = new TimeRange();
		time.setFrom(7, 30);
		time.setTo(9, 0);
		// Two contexts are added: the time range fills the row's first context line and the day
		// set fills the second, so the third line stays hidden.
		profile.putTask(time);
		days = new DayState();
		// Five days, numbered 2 to 6, are passed as the middle argument.
		days.setDays(null, new HashSet(Arrays.asList(2, 3, 4, 5, 6)), null);
		profile.putTask(days);
		// The task goes in slot 0, so the row shows task layout one and hides task layout two.
		profile.setTaskId(0, task.getId());
		// The profile is registered twice, in the data and by id in the project, and with both in
		// place the adapter reports one row.
		data.addProfile(profile);
		project.addProfile(profile.getId());
	}

	/**
	 * Each call builds a new row for position 0, the only row, with no view to reuse and a new
	 * ListView as the parent.
	 */
	private View row(ProfileListAdapter adapter)
	{
		return adapter.getView(0, null, new ListView(activity));
	}

	private static TextView text(View row, int id)
	{
		return (TextView) row.findViewById(id);
	}

	@Test
	public void rowShowsNameContextsAndEnterTask()
	{
		ProfileListAdapter adapter = new ProfileListAdapter(activity, data, 0, ProfileSortMode.User);
		assertEquals(1, adapter.getCount());
		View row = row(adapter);

		assertEquals("Mornings", text(row, R.id.profile_name).getText().toString());
		// The expected texts come from the contexts' own getLabel, so the test does not fix their
		// wording.
		assertEquals(time.getLabel(res), text(row, R.id.context_text_one).getText().toString());
		assertEquals(days.getLabel(res), text(row, R.id.context_text_two).getText().toString());
		// Without this check, two empty labels would let the comparison above pass with no text
		// shown.
		assertFalse(time.getLabel(res).isEmpty());
		assertEquals(View.VISIBLE, row.findViewById(R.id.context_layout_two).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.context_layout_three).getVisibility());

		assertEquals(View.VISIBLE, row.findViewById(R.id.task_layout_one).getVisibility());
		assertEquals("Greet", text(row, R.id.task_text_one_line_one).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.task_layout_two).getVisibility());
	}

	@Test
	public void nameColourAndLockIconFollowTheProfile()
	{
		ProfileListAdapter adapter = new ProfileListAdapter(activity, data, 0, ProfileSortMode.User);
		View row = row(adapter);
		// contexts not all active: faded; an unlocked profile shows no lock, switched on or not
		assertEquals(res.getColor(R.color.faded_text_orange_focused), text(row, R.id.profile_name).getCurrentTextColor());
		assertEquals(View.GONE, row.findViewById(R.id.icon_lock).getVisibility());
		profile.setActiveFlag(true);
		assertEquals(View.GONE, row(adapter).findViewById(R.id.icon_lock).getVisibility());

		// Once both contexts are marked dirty, the row counts them all as active and the name
		// turns green; locking the profile in the same step brings up the lock icon, and the new
		// row shows both changes.
		time.setDirty(true);
		days.setDirty(true);
		profile.setLocked(true);
		row = row(adapter);
		assertEquals(res.getColor(R.color.green_text_orange_focused), text(row, R.id.profile_name).getCurrentTextColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon_lock).getVisibility());
	}

	@Test
	public void tapOnNameCollapsesAndExpandsTheRow()
	{
		ProfileListAdapter adapter = new ProfileListAdapter(activity, data, 0, ProfileSortMode.User);
		// selected[0] holds the last position passed to the handler and selected[1] counts the
		// calls; an array lets the anonymous class change them.
		final int[] selected = { -1, 0 };
		// Only the selection handler is given; the other three handlers are null.
		adapter.setHandlers(null, new ProfileSelectionHandler()
		{
			@Override
			public void onProfileSelected(int position, boolean isLong)
			{
				selected[0] = position;
				selected[1]++;
			}
		}, null, null);
		View row = row(adapter);

		// The first tap sets the profile's exclusive flag, hides the context and task layouts, and
		// passes position 0 to the handler.
		text(row, R.id.profile_name).performClick();
		assertTrue(profile.isExclusive());
		assertEquals(View.GONE, row.findViewById(R.id.context_layout_one).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.task_layout_one).getVisibility());
		assertEquals(0, selected[0]);

		// The second tap clears the flag and shows the layouts again on the same row with the task
		// text in place, so the handler has been called twice.
		text(row, R.id.profile_name).performClick();
		assertFalse(profile.isExclusive());
		assertEquals(View.VISIBLE, row.findViewById(R.id.context_layout_one).getVisibility());
		assertEquals("Greet", text(row, R.id.task_text_one_line_one).getText().toString());
		assertEquals(2, selected[1]);
	}
}
