/*
 * Exercises the app from its outside edges with Robolectric: broadcasts and services that start
 * without an activity, the project's child-app config screen, the home-screen widget, backup and
 * restore, the data portal's broadcasts and file provider, and the crash handler. Tests share the
 * cached edit store through TaskerData. For that reason setUp and tearDown clear it, and
 * storeWith() adds a task both to the store and to project 0 before a test reads it back. Effects
 * are checked on shadows and files: started services and activities, the clipboard, receivers
 * registered as other apps, result codes and what was written.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The entry points outside the main lists: a run request from another app in a process no
 * activity started, the child-app config of a project, the task widget, backup and restore from
 * the main menu, the data portal's broadcasts to other apps and the crash log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEntryPointsTest
{
	private Context context;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		// as on a device, where the runtime's handler is always there
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		// Reports external storage as mounted for the tests that write backups, portal files or
		// the crash log.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Dropping the cached edit store makes each test start from what is on disk.
		TaskerData.replaceEditData(null);
		// Clearing the portal's flag lets its once-a-process work run again in every test, which
		// the capabilities counts rely on.
		PortalManager.initialized = false;
	}

	@After
	public void tearDown()
	{
		// Resets the runner's state and drops the cached store so nothing carries into the next
		// test.
		ExecuteService.reset(context);
		TaskerData.replaceEditData(null);
	}

	/**
	 * Builds a one-action task that stores value in var; tests detect that it ran by reading var
	 * back.
	 */
	private static Task task(String name, String var, String value)
	{
		Task t = TaskerData.newTask();
		t.setName(name);
		TaskAction set = new TaskAction(547);
		set.setArgString(0, var);
		set.setArgString(1, value);
		t.addAction(set);
		return t;
	}

	/**
	 * Adds t to the store and to project 0 and marks the store dirty so it counts as changed; it
	 * returns the same cached store that getEditData hands out.
	 */
	private TaskerData storeWith(Task t)
	{
		TaskerData data = TaskerData.getEditData(context);
		data.addTask(t);
		data.getProject(0).addTask(t.getId());
		data.markDirty();
		return data;
	}

	// ------------------------------------------------------------------ start-up at service start

	/** a fresh process: no mirror set up, no availability probed, no crash handler installed */
	private static void freshProcess() throws Exception
	{
		// Three static fields are reset by reflection: the mirror setup flag, the cached clipboard
		// method and the probed unavailable actions, so the next start has to set each of them up
		// again.
		java.lang.reflect.Field mirrorsDone = ReflectionMirror.class.getDeclaredField("initialized");
		java.lang.reflect.Field setClip = ClipboardManagerMirror.class.getDeclaredField("setPrimaryClipMethod");
		java.lang.reflect.Field unavailable = ActionSpecs.class.getDeclaredField("unavailableActions");
		mirrorsDone.setAccessible(true);
		setClip.setAccessible(true);
		unavailable.setAccessible(true);
		mirrorsDone.set(null, false);
		setClip.set(null, null);
		unavailable.set(null, null);
		// A plain handler replaces any CrashHandler left by earlier tests, so the check after the
		// run shows whether the run installed one itself.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
	}

	/** another app's run request for a stored task that copies text; the clipboard's text after */
	private String requestClipTask() throws Exception
	{
		// Task Clip has one action with the text copied; the run is judged by the clipboard, not
		// by any variable.
		storeWith(TaskRuns.task("Clip", TaskRuns.action(105, "copied")));

		// the request starts the runner, which the system then creates
		List<ServiceController<ExecuteService>> service = new ArrayList<ServiceController<ExecuteService>>();
		// The lambda is the trigger that waitForCompletion runs and waits on for up to 5000 ms;
		// the list carries the service controller out of it so the service can be destroyed
		// afterwards.
		TaskRuns.waitForCompletion(context, "Clip", () ->
		{
			context.sendBroadcast(new Intent(TaskRequestReceiver.ACTION_TASK).setPackage(context.getPackageName())
					.putExtra(TaskRequestReceiver.EXTRA_TASK_NAME, "Clip"));
			// Idling delivers the broadcast to TaskRequestReceiver, which starts the runner; the
			// started intent is then taken off the application shadow.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(ExecuteService.class.getName(), started.getComponent().getClassName());
			// Robolectric records a started service without creating it, so the test builds
			// ExecuteService from that intent and delivers the start command as the system would.
			service.add(Robolectric.buildService(ExecuteService.class, started).create().startCommand(0, 1));
		}, 5000, null, false);
		service.get(0).destroy();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Returns null when nothing was copied, so a failed run shows up as a mismatch with
		// copied.
		return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	@Test
	public void runRequestFromAnotherAppWithNoActivityStartedSetsTheClipboard() throws Exception
	{
		freshProcess();
		assertEquals("copied", requestClipTask());
		// Starting the runner in a fresh process put a CrashHandler back as the default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void firstStartByAnUpdateLeavesTheClipboardActionAvailable() throws Exception
	{
		freshProcess();
		// The package-replaced broadcast arrives before any request, as on the first start after
		// an update; the copy action must still be available afterwards.
		new ReceiverStaticInternal().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertEquals("copied", requestClipTask());
	}

	// ------------------------------------------------------------------ child app config

	private KidConfig openKidConfig()
	{
		// KidConfig edits the extras of the project whose index it is given, 0 here.
		Intent intent = new Intent(context, KidConfig.class).putExtra(KidConfig.EXTRA_PROJECT, 0);
		return Robolectric.buildActivity(KidConfig.class, intent).setup().get();
	}

	@Test
	public void kidConfigIsSavedWithTheProjectAndRefusedOnABadLine()
	{
		KidConfig config = openKidConfig();
		((EditText) config.findViewById(R.id.kid_app_name)).setText("My Kid");
		// Unlike colour=red, the second line has no name=value form.
		config.textViews[0].setText("colour=red\nnot a setting\n");
		config.findViewById(R.id.kid_save).performClick();

		// refused: the bad line is selected, nothing is saved
		assertFalse(config.isFinishing());
		// On refusal the bad line's text is selected in the field, and project 0 has no extras
		// yet.
		assertEquals("not a setting", config.textViews[0].getText().toString()
			.substring(config.textViews[0].getSelectionStart(), config.textViews[0].getSelectionEnd()));
		assertNull(TaskerData.getEditData(context).getProject(0).getExtras());

		// Comment and blank lines are accepted, and so are the spaces around size's equals sign.
		config.textViews[0].setText("colour=red\n# a comment\n\nsize = 3\n");
		config.findViewById(R.id.kid_save).performClick();
		assertTrue(config.isFinishing());

		// saved in the store's file: a fresh load has it
		ConfigItem saved = TaskerData.load(context).getProject(0).getExtras();
		// The app name is saved under appName next to the typed settings.
		assertEquals("My Kid", saved.get("appName"));
		assertEquals("red", saved.get("colour"));
		assertEquals("3", saved.get("size"));

		// and the screen shows it again
		KidConfig again = openKidConfig();
		assertEquals("My Kid", ((EditText) again.findViewById(R.id.kid_app_name)).getText().toString());
		// The screen shows the settings back in name=value form, with the comment and blank line
		// gone and the spaces around the equals sign dropped.
		assertEquals("colour=red\nsize=3\n", again.textViews[0].getText().toString());
	}

	@Test
	public void kidConfigRowsAndRepeatedNames()
	{
		KidConfig config = openKidConfig();
		// the permission rows show with option 4, add a row above the clicked one, and remove
		assertEquals(View.GONE, config.rowContainer.getVisibility());
		// Ticking option 4 shows the permission rows, which start with one row.
		config.checkBoxes[4].performClick();
		assertEquals(View.VISIBLE, config.rowContainer.getVisibility());
		View first = config.rowContainer.getChildAt(0);
		((EditText) first.findViewById(R.id.kid_row_value)).setText("android.permission.CAMERA");
		// Add puts a new row above the clicked one, so first moves to index 1 and the new row
		// takes index 0.
		first.findViewById(R.id.kid_row_add).performClick();
		assertEquals(2, config.rowContainer.getChildCount());
		assertSame(first, config.rowContainer.getChildAt(1));
		View added = config.rowContainer.getChildAt(0);
		((EditText) added.findViewById(R.id.kid_row_value)).setText("android.permission.VIBRATE");
		// Removing first leaves the VIBRATE row as the only row, which is saved as p0 below.
		first.findViewById(R.id.kid_row_remove).performClick();
		assertEquals(1, config.rowContainer.getChildCount());

		// a taken name is a bad line
		config.textViews[0].setText("p0=x\n");
		config.findViewById(R.id.kid_save).performClick();
		assertFalse(config.isFinishing());

		// a repeated name asks first: No jumps to the line, Yes saves
		config.textViews[0].setText("a=1\nb=2\na=3");
		config.findViewById(R.id.kid_save).performClick();
		SelectionDialog ask = (SelectionDialog) ShadowDialog.getLatestDialog();
		// cancelButton is the No answer: the editor stays open with the cursor at the repeated a=3
		// line.
		ask.cancelButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(config.isFinishing());
		assertEquals(config.textViews[0].getText().toString().indexOf("a=3"), config.textViews[0].getSelectionStart());

		config.findViewById(R.id.kid_save).performClick();
		ask = (SelectionDialog) ShadowDialog.getLatestDialog();
		// doneButton is the Yes answer: the save goes ahead and the later a=3 wins over a=1.
		ask.doneButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.isFinishing());
		ConfigItem saved = TaskerData.getEditData(context).getProject(0).getExtras();
		assertEquals("3", saved.get("a"));
		// The one remaining row is saved as p0, p1 is absent, and permissions is saved as true
		// with option 4 ticked.
		assertEquals("android.permission.VIBRATE", saved.get("p0"));
		assertNull(saved.get("p1"));
		assertEquals("true", saved.get("permissions"));
	}

	// ------------------------------------------------------------------ widget

	@Test
	public void placedWidgetRunsThePickedTaskWhenClicked() throws Exception
	{
		// %WIDGETRAN turning to yes is how the test sees that the widget's task ran.
		storeWith(task("Lights", "%WIDGETRAN", "yes"));
		// The runner is created first so that the widget click has a service to reach.
		ServiceController<ExecuteService> service = Robolectric.buildService(ExecuteService.class).create();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// The shadow creates a widget for the provider and returns its id, which the configure
		// screen is then started with.
		int id = widgets.createWidget(TaskerWidgetProvider.class, R.layout.widget);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, TaskerAppWidgetConfigure.class)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		TaskerAppWidgetConfigure screen = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, configure).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.widget_task_list);
		// populateItems makes the list build its rows so item 0, the Lights task, can be clicked.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);

		// A pick finishes the screen with OK and the widget id and records Lights among the widget
		// names.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(TaskerAppWidgetConfigure.getWidgetNames(context).contains("Lights"));

		// The shadow's view of the widget shows the picked task's name, and a click on its root
		// starts the task.
		View widget = widgets.getViewFor(id);
		assertEquals("Lights", ((android.widget.TextView) widget.findViewById(R.id.widget_label)).getText().toString());
		widget.findViewById(R.id.widget_root).performClick();
		// The run completes asynchronously, so the test idles the main looper and polls for up to
		// five seconds before the final check.
		long end = System.currentTimeMillis() + 5000;
		while (!"yes".equals(VariableUtil.getStoredGlobal(context, "%WIDGETRAN")) && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("yes", VariableUtil.getStoredGlobal(context, "%WIDGETRAN"));
		service.destroy();
	}

	@Test
	public void widgetConfigureWithoutAPickOrWidgetCancels()
	{
		storeWith(task("Lights", "%X", "1"));
		// Id 7 was not made by the widget manager; finishing without a pick gives RESULT_CANCELED.
		Intent configure = new Intent(context, TaskerAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		TaskerAppWidgetConfigure screen = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, configure).setup().get();
		screen.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		// no widget id: nothing to configure
		TaskerAppWidgetConfigure none = Robolectric.buildActivity(TaskerAppWidgetConfigure.class,
			new Intent(context, TaskerAppWidgetConfigure.class)).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	// ------------------------------------------------------------------ backup and restore

	@Test
	public void backupFromTheMenuRestoresIntoAnEmptyStore()
	{
		storeWith(task("Keep Me", "%K", "1"));
		// The main screen's backup menu item writes DataBackup's backup file.
		Tasker tasker = Robolectric.buildActivity(Tasker.class).setup().get();
		assertTrue(shadowOf(tasker).clickMenuItem(R.id.menu_backup));
		File backup = DataBackup.getBackupFile();
		assertTrue(backup.isFile());

		// the store is emptied, as after a new install
		new File(context.getFilesDir(), TaskerData.DATA_FILE).delete();
		TaskerData.replaceEditData(null);
		// With the data file gone and the cache dropped, the freshly loaded store lacks the task.
		assertNull(TaskerData.getEditData(context).findByName("Keep Me"));

		assertTrue(shadowOf(tasker).clickMenuItem(R.id.menu_restore));
		// Restore fills the cached store, and afterwards the main screen's data field is that same
		// object.
		assertNotNull(TaskerData.getEditData(context).findByName("Keep Me"));
		assertSame(TaskerData.getEditData(context), tasker.data);
		// written as the app's data too
		assertNotNull(TaskerData.load(context).findByName("Keep Me"));
	}

	@Test
	public void restoreOfAMissingOrBrokenBackupChangesNothing()
	{
		TaskerData data = storeWith(task("Mine", "%K", "1"));
		// With no backup file yet, restore returns null; a file that is not a store also gives
		// null, and in both cases the cached store and the file on disk keep Mine.
		assertNull(DataBackup.restore(context));
		assertTrue(TaskerUtils.writeStringToFile("not a store", DataBackup.getBackupFile(), false));
		assertNull(DataBackup.restore(context));
		assertSame(data, TaskerData.getEditData(context));
		assertNotNull(TaskerData.load(context).findByName("Mine"));
	}

	@Test
	public void autoBackupFollowsItsPeriodAndTellsItsListener()
	{
		TaskerData data = storeWith(task("Auto", "%K", "1"));
		// A component of another package is registered as a backup app listening for the ready
		// broadcast.
		ComponentName other = new ComponentName("com.example.backupapp", "com.example.backupapp.Receiver");
		List<Intent> got = listenAsOtherApp(other, PortalManager.BROADCAST_AUTO_BACKUP_READY);

		// a listener turns auto-backups on (daily)
		PortalManager.enableAutoBackupsIfListening(context);
		// The first check in the period writes the backup and broadcasts once to the listener.
		DataBackup.checkAutoBackup(context, data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertTrue(DataBackup.getBackupFile().isFile());

		// not again within the day
		DataBackup.checkAutoBackup(context, data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}

	// ------------------------------------------------------------------ data portal

	/**
	 * Registers a receiver of action for another app's component (as the package manager would
	 * list it), and collects what is sent to it.
	 */
	private List<Intent> listenAsOtherApp(ComponentName component, String action)
	{
		// The content scheme on the filter matches the portal's content URIs. The package manager
		// entries let the portal find a listener, while the in-process receiver records what is
		// sent.
		IntentFilter filter = new IntentFilter(action);
		filter.addDataScheme("content");
		shadowOf(context.getPackageManager()).addReceiverIfNotPresent(component);
		shadowOf(context.getPackageManager()).addIntentFilterForReceiver(component, filter);
		final List<Intent> got = new ArrayList<Intent>();
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent intent)
			{
				got.add(intent);
			}
		}, filter, Context.RECEIVER_EXPORTED);
		return got;
	}

	/**
	 * Reads uri as the other app would, through the content resolver. (The descriptor is left
	 * open: closing one fails on this JVM.)
	 */
	private String read(Uri uri) throws Exception
	{
		android.os.ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
		// The \A delimiter makes next() return the whole stream as one token.
		return new Scanner(new java.io.FileInputStream(pfd.getFileDescriptor()), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void appListeningForThePortalGetsTheDefinitionsAndCapabilities() throws Exception
	{
		List<Intent> defs = listenAsOtherApp(new ComponentName("com.example.portal", "com.example.portal.Defs"),
			PortalManager.BROADCAST_DEFS_READY);
		List<Intent> caps = listenAsOtherApp(new ComponentName("com.example.portal", "com.example.portal.Caps"),
			PortalManager.BROADCAST_CAPABILITIES_READY);
		// Starting the main screen is what sends the portal broadcasts here.
		Robolectric.buildActivity(Tasker.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, defs.size());
		Intent intent = defs.get(0);
		// Each definitions intent carries a content URI with read permission granted; it points at
		// datadef.xml, whose text is one whole datadef element.
		assertEquals("content", intent.getData().getScheme());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(intent.getData().getPath().contains("datadef.xml"));
		String text = read(intent.getData());
		assertTrue(text.startsWith("<datadef>"));
		assertTrue(text.trim().endsWith("</datadef>"));

		assertEquals(1, caps.size());
		assertTrue(read(caps.get(0).getData()).startsWith("<capabilities>"));

		// capabilities go once a process
		Robolectric.buildActivity(Tasker.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, caps.size());
		// The definitions went again on the second start while the capabilities did not.
		assertEquals(2, defs.size());

		// after an update they go again
		new ReceiverStaticInternal().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, caps.size());
	}

	@Test
	public void portalSendsNothingWithoutListenersAndServesOnlyTheTaskerDir() throws Exception
	{
		storeWith(task("Any", "%K", "1"));
		Robolectric.buildActivity(Tasker.class).setup();
		// Without listeners, no broadcast under the app's portal action prefix went out during
		// start.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertFalse(sent.getAction(), sent.getAction().startsWith("net.ixletro.android.tasker.actions."));

		// The app's data file in the files dir lies outside the Tasker dir, so the provider has to
		// answer with FileNotFoundException.
		File outside = new File(context.getFilesDir(), TaskerData.DATA_FILE);
		assertTrue(outside.isFile());
		try
		{
			context.getContentResolver().openInputStream(PortalFileProvider.getUri(outside));
			throw new AssertionError("a file outside the Tasker dir was served");
		}
		catch (java.io.FileNotFoundException expected)
		{
		}
		// A path that starts in the Tasker dir and climbs out with .. has to be refused the same
		// way.
		File escape = new File(TaskerUtils.getTaskerDir(), "../" + outside.getAbsolutePath());
		try
		{
			context.getContentResolver().openInputStream(PortalFileProvider.getUri(escape));
			throw new AssertionError("a path leaving the Tasker dir was served");
		}
		catch (java.io.FileNotFoundException expected)
		{
		}
	}

	// ------------------------------------------------------------------ crash log

	@Test
	public void crashWritesTheCrashLogAndChainsToThePreviousHandler() throws Exception
	{
		// The test's own handler becomes the previous one so that chaining can be seen; the
		// handler saved before is put back in finally.
		final List<Throwable> chained = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				chained.add(e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(previous);
		try
		{
			// Logger is set up before the handler is installed.
			Logger.init(context);
			CrashHandler.installHandler("Test");
			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(installed instanceof CrashHandler);
			// a second install does not wrap the first
			CrashHandler.installHandler("Test");
			assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

			RuntimeException boom = new RuntimeException("boom in test");
			// Calling the handler directly stands for an uncaught exception: it writes crash.txt
			// in the Tasker dir and then passes the same throwable to the previous handler.
			installed.uncaughtException(Thread.currentThread(), boom);

			File log = new File(TaskerUtils.getTaskerDir(), "crash.txt");
			assertTrue(log.isFile());
			String text = TaskerUtils.readFileText(log);
			assertTrue(text, text.contains("boom in test"));
			// The log holds the stack trace, which names this test method.
			assertTrue(text, text.contains("crashWritesTheCrashLogAndChainsToThePreviousHandler"));
			assertEquals(1, chained.size());
			assertSame(boom, chained.get(0));
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
