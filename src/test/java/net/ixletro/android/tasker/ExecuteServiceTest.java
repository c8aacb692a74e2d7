/*
 * Each test builds a task from TaskAction objects with the static helpers and runs it on the
 * ExecuteService started in setUp. It then blocks until the task's completion broadcast arrives
 * and checks stored global variables or the broadcast's extras. The context and service fields are
 * recreated before every test and the service is stopped after it. The helpers set, when and
 * performTask only fill argument slots, while runAndWait and waitForCompletion route the waiting
 * through TaskRuns with a 5000 ms limit.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.TaskRuns.action;
import static net.ixletro.android.tasker.TaskRuns.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Tasks built of the app's own actions run through ExecuteService's worker: control flow,
 * conditions, waits, stops, errors, perform task, the variable actions, the completion broadcast
 * that other apps listen for, and the run log screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecuteServiceTest
{
	private Context context;
	/**
	 * Handed back to TaskRuns.stopService in tearDown, so each test works against the service its
	 * own setUp started.
	 */
	private ServiceController<ExecuteService> service;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		service = TaskRuns.startService();
	}

	@After
	public void tearDown()
	{
		TaskRuns.stopService(context, service);
	}

	// ------------------------------------------------------------------ building tasks

	private static TaskAction set(String var, String value)
	{
		// Slot 0 names the variable and slot 1 holds the value, so every call builds the same kind
		// of action.
		TaskAction a = new TaskAction(547);
		a.setArgString(0, var);
		a.setArgString(1, value);
		return a;
	}

	/**
	 * Returns the same object it was given, so a condition can be attached inline inside a
	 * task(...) argument list. The op number is passed through unchanged.
	 */
	private static TaskAction when(TaskAction a, String lhs, int op, String rhs)
	{
		a.setOperator(op);
		a.setOperands(lhs, rhs);
		return a;
	}

	private static TaskAction performTask(String name, String par1, String resultVar)
	{
		// Slot 3 carries what the called task sees as %par1, and slot 5 names the variable that
		// receives its returned value, as performTaskHandsBackTheReturnedValue shows.
		TaskAction a = action(130, name);
		a.setArgString(3, par1);
		a.setArgString(5, resultVar);
		return a;
	}

	private String global(String name)
	{
		// Tests compare against "" for variables that were never set, so an unset name is expected
		// to read back as empty.
		return VariableUtil.getStoredGlobal(context, name);
	}

	/**
	 * Runs task and waits for its completion broadcast, delivered on the main looper as another
	 * app would get it through TaskerIntent.getTaskCompleteFilter.
	 */
	private Intent runAndWait(Task task) throws InterruptedException
	{
		return TaskRuns.run(context, task, 5000);
	}

	private Intent waitForCompletion(String name, Runnable start) throws InterruptedException
	{
		// The runnable starts the run and the wait is keyed on the task name, which suits runs
		// started by a broadcast rather than by ExecuteService directly.
		return TaskRuns.waitForCompletion(context, name, start, 5000, null, false);
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void forLoopAndIfElseLeaveTheirVariables() throws Exception
	{
		// Slot 0 is the loop variable and slot 1 the items. With three items, the increment after
		// this action runs three times.
		TaskAction loop = action(39, "%item");
		loop.setArgString(1, "1,2,3");
		TaskAction inc = action(888, "%COUNT");
		// Adds 1 to %COUNT on each pass, so it goes 1, 2, 3, 4.
		inc.setArgInt(1, 1);
		// The condition then compares 4 with 3. The expected "big" shows that the branch before
		// the action 43 ran and the one after it was skipped.
		Intent done = runAndWait(task("Count", set("%COUNT", "1"), loop, inc, new TaskAction(40),
				when(new TaskAction(37), "%COUNT", 4, "3"), set("%OUT", "big"), new TaskAction(43), set("%OUT", "small"),
				new TaskAction(38)));

		assertEquals("4", global("%COUNT"));
		assertEquals("big", global("%OUT"));
		assertEquals("task:Count", done.getDataString());
		assertTrue(done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, false));
	}

	@Test
	public void falseConditionSkipsAndStopEndsTheTask() throws Exception
	{
		// %ONE is 1, so under operator 5 the comparison with 2 fails and the comparison with 1
		// holds.
		TaskAction skipped = when(set("%SKIPPED", "yes"), "%ONE", 5, "2");
		TaskAction taken = when(set("%TAKEN", "yes"), "%ONE", 5, "1");
		// %AFTER staying empty shows that the action 137 ended the task.
		runAndWait(task("Stop", set("%ONE", "1"), skipped, taken, new TaskAction(137), set("%AFTER", "after stop")));

		assertEquals("", global("%SKIPPED"));
		assertEquals("yes", global("%TAKEN"));
		assertEquals("", global("%AFTER"));
	}

	@Test
	public void waitDelaysTheNextAction() throws Exception
	{
		TaskAction wait = new TaskAction(30);
		wait.setArgInt(0, 300);
		long start = System.currentTimeMillis();
		runAndWait(task("Wait", wait, set("%WAITED", "done")));

		// Timed from before the run started, so only a lower bound can be checked.
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertEquals("done", global("%WAITED"));
	}

	@Test
	public void failedActionStopsTheTaskUnlessSetToContinue() throws Exception
	{
		// Calling a task that was never added fails the action. By default that stops the task,
		// which reports failure and leaves %AFTER unset.
		Intent done = runAndWait(task("Fails", performTask("No Such Task", "", ""), set("%AFTER", "ran")));
		assertFalse(done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, true));
		assertEquals("", global("%AFTER"));

		TaskAction failing = performTask("No Such Task", "", "");
		// With this flag off, the task goes past the failed action and still reports success.
		failing.setSendEvent(false);
		done = runAndWait(task("Continues", failing, set("%AFTER", "ran")));
		assertTrue(done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, false));
		assertEquals("ran", global("%AFTER"));
	}

	@Test
	public void performTaskHandsBackTheReturnedValue() throws Exception
	{
		TaskAction twice = set("%twice", "%par1 * 2");
		// Turning slot 2 on makes "%par1 * 2" get computed, so a %par1 of 21 gives 42.
		twice.setArgBool(2, true);
		TaskAction ret = action(126, "%twice");
		ret.setArgString(0, "%twice");
		// The callee is only stored in the edit data so the perform action can find it by name; it
		// is never run directly.
		TaskerData.getEditData(context).addTask(task("Double", twice, ret));

		// The next action already sees %ANSWER filled in, so "%ANSWER!" becomes "42!".
		runAndWait(task("Caller", performTask("Double", "21", "%ANSWER"), set("%NEXT", "%ANSWER!")));

		assertEquals("42", global("%ANSWER"));
		assertEquals("42!", global("%NEXT"));
	}

	@Test
	public void anotherAppRunsATaskByName() throws Exception
	{
		TaskerData.getEditData(context).addTask(task("Greet", set("%GREETING", "hello")));

		// The request goes out as a broadcast restricted to this package, so it reaches
		// TaskRequestReceiver, which starts the task by name.
		Intent done = waitForCompletion("Greet", () -> context.sendBroadcast(new Intent(TaskRequestReceiver.ACTION_TASK)
				.setPackage(context.getPackageName()).putExtra(TaskRequestReceiver.EXTRA_TASK_NAME, "Greet")));

		assertEquals("Greet", done.getStringExtra(ExecuteService.EXTRA_TASK_NAME));
		assertEquals("hello", global("%GREETING"));
	}

	@Test
	public void runLogFromTheMainMenuShowsTheTaskAndItsActions() throws Exception
	{
		runAndWait(task("Logged", set("%LOGA", "1"), set("%LOGB", "2")));

		Tasker tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		// The menu is inflated into a RoboMenu so the run log item can be looked up and selected
		// directly.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(tasker);
		tasker.onCreateOptionsMenu(menu);
		assertTrue(tasker.onOptionsItemSelected(menu.findItem(R.id.menu_runlog)));
		Intent opened = shadowOf(tasker).getNextStartedActivity();
		assertEquals(RunLog.class.getName(), opened.getComponent().getClassName());
		RunLog log = Robolectric.buildActivity(RunLog.class, opened).setup().get();
		// With the filter set to the task name, four entries remain: the first is of kind Task and
		// the second starts with "Logged: 1 ".
		ListView list = (ListView) log.findViewById(R.id.runlog_list);
		((android.widget.EditText) log.findViewById(R.id.runlog_filter)).setText("Logged");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(EntryKind.Task, ((RunLogEntry) list.getAdapter().getItem(0)).kind);
		assertTrue(((RunLogEntry) list.getAdapter().getItem(1)).text.startsWith("Logged: 1 "));

		((CheckBox) log.findViewById(R.id.runlog_action)).performClick();
		// Clicking the action checkbox drops the list from four entries to two and stores false
		// under the third preference key, so the choice persists.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(TaskerUtils.getMainPrefs(context).getBoolean(RunLog.prefKeys[2], true));
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void variableActionsSplitJoinConvertSectionReplaceAndArrays() throws Exception
	{
		TaskAction split = action(590, "%TXT");
		split.setArgString(1, ",");
		TaskAction join = action(592, "%TXT");
		join.setArgString(1, "-");
		TaskAction upper = action(596, "%TXT");
		// Mode 29 writes its result to %UPPER, leaving %TXT alone. The later results show that
		// %UPPER holds A-B-C.
		upper.setArgInt(1, 29);
		upper.setArgString(2, "%UPPER");
		TaskAction section = action(597, "%UPPER");
		// Starting at character 3 with length 1, counted from 1, picks B out of A-B-C.
		section.setArgInt(1, 3);
		section.setArgInt(2, 1);
		section.setArgString(4, "%MID");
		TaskAction replace = action(598, "%UPPER");
		// The matches are stored as %HIT1 to %HIT3, so %HIT3 is C. With slot 6 on, each match is
		// replaced by slot 7's "x", giving x-x-x.
		replace.setArgString(1, "[A-C]");
		replace.setArgString(5, "%HIT");
		replace.setArgBool(6, true);
		replace.setArgString(7, "x");
		TaskAction push = action(355, "%TXT");
		// Pushing "first" at position 1 turns the split array a,b,c into first,a,b,c.
		push.setArgInt(1, 1);
		push.setArgString(2, "first");
		TaskAction pop = action(356, "%TXT");
		// Popping position 2 takes "a", which leaves first,b,c, so %TXT2 is b.
		pop.setArgInt(1, 2);
		pop.setArgString(2, "%POPPED");
		runAndWait(task("Vars", set("%TXT", "a,b,c"), split, join, upper, section, replace, push, pop));

		assertEquals("a-b-c", global("%TXT"));
		assertEquals("x-x-x", global("%UPPER"));
		assertEquals("B", global("%MID"));
		assertEquals("C", global("%HIT3"));
		assertEquals("a", global("%POPPED"));
		assertEquals("first", global("%TXT1"));
		assertEquals("b", global("%TXT2"));

		runAndWait(task("Clear", action(357, "%TXT")));
		assertEquals("", global("%TXT1"));
		// Clearing empties the array's elements, while %TXT keeps its joined text.
		assertEquals("a-b-c", global("%TXT"));
	}

	@Test
	public void elseWithAConditionIsAnElseIf() throws Exception
	{
		for (String x : new String[] { "1", "2", "3" })
		{
			// A separate result variable per pass keeps one pass from hiding another's outcome.
			String res = "%RES" + x;
			// A value of 1 meets the first condition, 2 meets the conditioned 43, and 3 falls
			// through to the bare 43.
			runAndWait(task("ElseIf" + x, set("%XVAL", x), when(new TaskAction(37), "%XVAL", 5, "1"), set(res, "one"),
					when(new TaskAction(43), "%XVAL", 5, "2"), set(res, "two"), new TaskAction(43), set(res, "other"),
					new TaskAction(38)));
		}
		assertEquals("one", global("%RES1"));
		assertEquals("two", global("%RES2"));
		assertEquals("other", global("%RES3"));
	}

	@Test
	public void collisionModeDecidesWhetherASecondRunStarts()
	{
		TaskAction wait = new TaskAction(30);
		wait.setArgInt(1, 5);
		// Nothing waits for this task, so it is still running when the later execute calls are
		// made.
		Task busy = task("Busy", wait);
		ExecuteService.execute(context, busy, false);
		// Under the default collision mode, a copy of a running task does not start, so only one
		// Busy is listed.
		ExecuteService.execute(context, busy.copy(), false);
		assertEquals("Busy", ExecuteService.getRunningTasks());

		// Mode 2 lets a second instance run alongside the first. Mode 1 then leaves a single Busy
		// in the list.
		busy.setCollisionMode(2);
		ExecuteService.execute(context, busy, false);
		assertEquals("Busy,Busy", ExecuteService.getRunningTasks());

		busy.setCollisionMode(1);
		ExecuteService.execute(context, busy, false);
		assertEquals("Busy", ExecuteService.getRunningTasks());
	}

	@Test
	public void badInputFailsTheVariableAction() throws Exception
	{
		TaskAction hex = action(596, "%HEX");
		// This action keeps the default failure setting, so conversion mode 22 failing on "zz"
		// stops the task before %LAST is set.
		hex.setArgInt(1, 22);
		TaskAction pastEnd = action(597, "%HEX");
		// Start 2 with length 5 runs past the end of the two-character "zz". The flag set off
		// below lets the task continue to %AFTER.
		pastEnd.setArgInt(1, 2);
		pastEnd.setArgInt(2, 5);
		pastEnd.setSendEvent(false);
		Intent done = runAndWait(task("Bad", set("%HEX", "zz"), pastEnd, set("%AFTER", "ran"), hex, set("%LAST", "ran")));

		assertEquals("ran", global("%AFTER"));
		// The failed actions write nothing back, so %HEX still holds "zz".
		assertEquals("zz", global("%HEX"));
		assertFalse(done.getBooleanExtra(ExecuteService.EXTRA_SUCCESS, true));
		assertEquals("", global("%LAST"));
	}
}
