/*
 * Each test builds tasks from numbered actions with TaskRuns.action and TaskRuns.task, runs them
 * through run, and then checks what the actions left behind: stored globals, shared preferences,
 * component states, broadcasts, started activities and Robolectric shadows. setUp starts the
 * service before every test, and tearDown stops the optional local HTTP server and then the
 * service. Where a task needs an outside event to go on, such as calls from a page, a location fix
 * or an activity starting, the test passes a Runnable that run invokes on the test thread while it
 * waits. These callbacks keep their own one-element flags so they act only once across repeated
 * calls.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.TaskRuns.action;
import static net.ixletro.android.tasker.TaskRuns.succeeded;
import static net.ixletro.android.tasker.TaskRuns.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The script, net, phone, app and other-app actions run by ExecuteService's worker in tasks, as a
 * user's task would run them: a JavaScriptlet's local variable reaches the next action, an HTTP
 * get stores a page served on this machine, an SMS and a call reach the telephony host, a profile
 * is switched off in the store, call filters switch their receivers, a widget takes an icon, and
 * a third-party action sends its app's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptNetPhoneActionsTest
{
	/**
	 * The Robolectric application; every store, shadow and service call in the tests uses it.
	 */
	private Application context;
	/**
	 * Tests reach the running service through get() to inspect its jsInterfaces map and its
	 * isLocating state while a task runs.
	 */
	private ServiceController<ExecuteService> service;
	/**
	 * Set only by serve, so it stays null in tests that use no HTTP server; tearDown checks for
	 * this.
	 */
	private HttpServer server;
	/**
	 * Written by the handler on the server's thread and read by the test after run returns, so the
	 * test can see how the action built the query string.
	 */
	private String lastQuery;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		service = TaskRuns.startService();
	}

	@After
	public void tearDown()
	{
		// stop(0) shuts the server down without a grace delay, and before the service is stopped.
		if (server != null)
			server.stop(0);
		TaskRuns.stopService(context, service);
	}

	/**
	 * Runs task and waits for its completion broadcast; during the wait, onIdle runs on the test
	 * thread each time round (it may be null).
	 */
	private Intent run(Task task, Runnable onIdle) throws InterruptedException
	{
		// Every test waits through this call, so all of them share the same bound and flag handed
		// to TaskRuns.run.
		return TaskRuns.run(context, task, 10000, onIdle, false);
	}

	// ------------------------------------------------------------------ group 103

	@Test
	public void javaScriptletSetsALocalThatTheNextActionFlashes() throws Exception
	{
		// The concatenation gives "hello world", which is the value the callback below passes to
		// setLocal, so the two must stay in step.
		final String script = "setLocal('greeting', 'hello ' + 'world');";
		TaskAction js = action(129, script);
		js.setArgBool(2, true);
		js.setArgInt(3, 10);
		// A one-element array lets the anonymous callback record that the page calls were made; it
		// also stops them from being repeated on later rounds.
		final String[] page = new String[1];
		// Robolectric's WebView runs no JavaScript: the page's calls on "tk" are made here, on
		// the interface the runner registered for the script, as the page would make them
		Intent done = run(task("Script", js, action(548, "%greeting")), new Runnable()
		{
			public void run()
			{
				JavaScriptInterface jsi;
				// Reads the map under its own lock, because the callback runs on the test thread
				// while the task is still in progress.
				synchronized (service.get().jsInterfaces)
				{
					// An empty map means the script's interface is not registered yet; the
					// callback then returns and tries again on the next round.
					jsi = service.get().jsInterfaces.isEmpty() ? null : service.get().jsInterfaces.values().iterator().next();
				}
				if (jsi == null || page[0] != null)
					return;
				page[0] = "loaded";
				// The local is set before _exit so that it exists when the following action
				// expands %greeting.
				jsi.setLocal("greeting", "hello world");
				jsi._exit();
			}
		});

		assertTrue(succeeded(done));
		assertEquals("loaded", page[0]);
		// The latest toast reads "hello world" only if %greeting was replaced by the local set
		// through the interface.
		assertEquals("hello world", ShadowToast.getTextOfLatestToast());
		// Once the script has ended, no interface is left registered in the service.
		assertTrue(service.get().jsInterfaces.isEmpty());
	}

	@Test
	public void javaScriptThatNeverEndsFailsAtItsTimeout() throws Exception
	{
		// Nothing here ever calls _exit, so the action has to end without any page calls; arg 3 is
		// 1 here, where the other script test uses 10.
		TaskAction js = action(129, "var x = 1;");
		js.setArgBool(2, false);
		js.setArgInt(3, 1);
		Intent done = run(task("Hangs", js, action(547, "%AFTER", "ran")), null);

		assertFalse(succeeded(done));
		// An empty stored %AFTER shows that the action after the script never ran once the script
		// action failed.
		assertEquals("", VariableUtil.getStoredGlobal(context, "%AFTER"));
		assertTrue(service.get().jsInterfaces.isEmpty());
	}

	// ------------------------------------------------------------------ group 80

	private String serve(final int status, final String body) throws Exception
	{
		// Port 0 lets the system choose a free port, and the server binds to loopback only.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				lastQuery = ex.getRequestURI().getQuery();
				byte[] b = body.getBytes("UTF-8");
				// The declared length is the UTF-8 byte count, so the client reads exactly the
				// body.
				ex.sendResponseHeaders(status, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
		server.start();
		// Returns host:port without a scheme, which the tests pass as the action's first argument.
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void httpGetStoresThePageInHttpdOrInTheFileOfArgSix() throws Exception
	{
		String host = serve(200, "<p>served here</p>");
		// The newline-separated pairs "q=1\nr=2" reach the server as the query "q=1&r=2", as
		// lastQuery shows; the path is given here without a leading slash and later with one, and
		// both reach /page.
		TaskAction get = action(118, host, "page", "q=1\nr=2");
		get.setArgInt(4, 10);
		assertTrue(succeeded(run(task("Get", get), null)));
		// The status code is stored as text in %HTTPR and the body in %HTTPD.
		assertEquals("200", VariableUtil.getStoredGlobal(context, "%HTTPR"));
		assertEquals("<p>served here</p>", VariableUtil.getStoredGlobal(context, "%HTTPD"));
		assertEquals("q=1&r=2", lastQuery);

		TaskAction toFile = action(118, host, "/page", "", "", "", "text/html", "Download/got.html");
		toFile.setArgInt(4, 10);
		assertTrue(succeeded(run(task("GetFile", toFile), null)));
		// The test resolves the same relative path with TaskerUtils.toExternalPath to find the
		// file the action wrote.
		File f = new File(TaskerUtils.toExternalPath("Download/got.html"));
		assertEquals("<p>served here</p>", new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	@Test
	public void httpErrorStatusFailsTheActionButKeepsTheCode() throws Exception
	{
		String host = serve(404, "gone");
		TaskAction get = action(118, host, "/page");
		get.setArgInt(4, 10);
		assertFalse(succeeded(run(task("Missing", get), null)));
		// The run fails on 404, yet %HTTPR still holds "404".
		assertEquals("404", VariableUtil.getStoredGlobal(context, "%HTTPR"));
	}

	// ------------------------------------------------------------------ group 90

	@Test
	public void sendSmsAndCallReachTheTelephonyHost() throws Exception
	{
		TaskAction call = action(90, "5550100");
		call.setArgBool(1, true);
		// The message action runs before the call action in the same task, and both must succeed
		// for the task to succeed.
		assertTrue(succeeded(run(task("Phone", action(41, "5550123", "on my way"), call), null)));

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550123", sms.getDestinationAddress());
		assertEquals("on my way", sms.getText());
		// getNextStartedActivity removes and returns the next started activity's intent; the
		// number arrives as a tel: URI.
		Intent dial = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void sendSmsWithoutANumberFails() throws Exception
	{
		// A number made only of a space counts as no number, and the null below shows no message
		// was sent.
		assertFalse(succeeded(run(task("NoNumber", action(41, " ", "text")), null)));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void blockDivertAndRevertKeepTheCallFilterAndItsReceivers() throws Exception
	{
		TaskAction block = action(95, "555*");
		TaskAction divert = action(97, "0800 123", "0800 999");
		assertTrue(succeeded(run(task("Filter", block, divert), null)));

		// The filter store maps each pattern to "block" or to the number to divert to, for example
		// "555*" to "block" and "0800 123" to "0800 999".
		android.content.SharedPreferences filters = context.getSharedPreferences(Constants.CALL_FILTER_PREFS, 0);
		assertEquals("block", filters.getString("555*", null));
		assertEquals("0800 999", filters.getString("0800 123", null));
		android.content.pm.PackageManager pm = context.getPackageManager();
		android.content.ComponentName blocker = new android.content.ComponentName(context, ReceiverStaticCallBlocker.class);
		android.content.ComponentName rewriter = new android.content.ComponentName(context, ReceiverStaticCallRewriter.class);
		// Both receivers are enabled because the store holds both a block entry and a divert
		// entry.
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(blocker));
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(rewriter));

		// the divert entry goes; with only a block entry left the rewriter is switched off
		assertTrue(succeeded(run(task("Revert", action(99, "0800 123")), null)));
		assertFalse(filters.contains("0800 123"));
		// With only the block entry left, the rewriter is disabled while the blocker stays
		// enabled.
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(rewriter));
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(blocker));

		// a divert with no number to call instead writes nothing
		assertFalse(succeeded(run(task("NoTarget", action(97, "0900*", " ")), null)));
		assertFalse(filters.contains("0900*"));

		// revert with no pattern reverts everything
		assertTrue(succeeded(run(task("RevertAll", action(99, "")), null)));
		// An empty pattern clears every entry, and with no block entry left the blocker is
		// disabled too.
		assertTrue(filters.getAll().isEmpty());
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(blocker));
	}

	// ------------------------------------------------------------------ group 80

	@Test
	public void networkModeGoesToThePhoneAppsReceiverWhenThereIsOne() throws Exception
	{
		TaskAction mode = new TaskAction(735);
		mode.setArgInt(0, 2);
		// Availability is recomputed before each run, so adding the receiver below only takes
		// effect after the second refresh.
		ActionSpecs.refreshAvailability(context, true);
		assertFalse("no receiver, not available", succeeded(run(task("NoPhoneApp", mode), null)));

		android.content.ComponentName phone = new android.content.ComponentName("com.android.phone", "NetworkModeReceiver");
		// Registers a receiver with a filter for the broadcast action in the shadow package
		// manager, so a receiver for that broadcast now exists.
		shadowOf(context.getPackageManager()).addReceiverIfNotPresent(phone);
		shadowOf(context.getPackageManager()).addIntentFilterForReceiver(phone,
				new android.content.IntentFilter("com.android.internal.telephony.MODIFY_NETWORK_MODE"));
		ActionSpecs.refreshAvailability(context, true);
		assertTrue(succeeded(run(task("Mode", mode), null)));
		Intent sent = null;
		// The loop keeps the last matching broadcast among all those recorded so far.
		for (Intent i : shadowOf(context).getBroadcastIntents())
			if ("com.android.internal.telephony.MODIFY_NETWORK_MODE".equals(i.getAction()))
				sent = i;
		assertNotNull(sent);
		// The 2 set as arg 0 arrives as the networkMode extra; -1 would mean the extra was
		// missing.
		assertEquals(2, sent.getIntExtra("networkMode", -1));
	}

	// ------------------------------------------------------------------ group 110

	@Test
	public void changeWidgetIconDrawsTheIconOnTheNamedWidget() throws Exception
	{
		android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(context);
		// The widget is found by name through the main preferences, under KEY_WIDGET_NAME_PREFIX
		// plus the widget id.
		int id = shadowOf(manager).createWidget(TaskerWidgetProvider.class, R.layout.widget);
		TaskerUtils.getMainPrefs(context).edit().putString(TaskerAppWidgetConfigure.KEY_WIDGET_NAME_PREFIX + id, "Lights")
				.commit();
		// A 20x20 all-green bitmap is saved as PNG, so any pixel of the shown icon, such as (0,0),
		// must read green.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.GREEN);
		File png = new File(context.getFilesDir(), "green.png");
		assertTrue(BitmapLoader.saveBitmap(b, png, BitmapFormat.PNG, 100));

		TaskAction change = action(152, "Lights");
		change.getImageArg(1).setFileName(png.toString());
		assertTrue(succeeded(run(task("Icon", change), null)));
		// The shadow manager gives the widget's current view tree, from which the icon view is
		// read.
		android.widget.ImageView icon = (android.widget.ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_icon);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
		assertEquals(android.graphics.Color.GREEN, shown.getPixel(0, 0));

		// no widget of that name
		TaskAction other = action(152, "Heating");
		other.getImageArg(1).setFileName(png.toString());
		// No preference names a widget "Heating", so the action fails.
		assertFalse(succeeded(run(task("NoWidget", other), null)));
	}


	@Test
	public void toggleProfileSwitchesTheProfileOffInTheStore() throws Exception
	{
		TaskerData data = TaskerData.getEditData(context);
		TaskerProfile p = new TaskerProfile(context, 7);
		p.setName("Home");
		p.setActiveFlag(true);
		// The profile is added to the edit data as active, so the run has a profile named "Home"
		// to switch.
		data.addProfile(p);
		TaskAction toggle = action(159, "Home");
		toggle.setArgInt(1, 1);

		assertTrue(succeeded(run(task("Off", toggle), null)));
		assertFalse(p.isActive2());
		// A freshly loaded store shows the profile disabled, so the change was saved and not only
		// made on the object.
		assertFalse(TaskerData.load(context).isEnabled(p.getId()));

		// No profile is named "Away", so the run fails.
		assertFalse(succeeded(run(task("NoProfile", action(159, "Away")), null)));
	}

	// ------------------------------------------------------------------ group 130

	@Test
	public void thirdPartyActionsSendTheIntentOfTheirTable() throws Exception
	{
		TaskAction roads = new TaskAction(568);
		roads.setArgInt(0, 2);
		TaskAction ocs = new TaskAction(643);
		ocs.setArgInt(0, 0);
		ocs.setArgInt(1, 1);
		// without the apps the actions are not available
		ActionSpecs.refreshAvailability(context, true);
		assertFalse(succeeded(run(task("NoApps", roads), null)));

		// Installing stub package infos for both packages, then refreshing availability, makes
		// both actions runnable.
		for (String pkg : new String[] { "com.dailyroads.v", "ocs.android.pro" })
		{
			android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
			info.packageName = pkg;
			shadowOf(context.getPackageManager()).installPackage(info);
		}
		ActionSpecs.refreshAvailability(context, true);
		assertTrue(succeeded(run(task("Apps", roads, ocs), null)));

		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		Intent r = null, o = null;
		for (Intent i : sent)
		{
			// The test expects arg 0 to index the action table: 2 picks dailyRoadsActions[2] and 0
			// picks ocsActions[0].
			if (DailyRoadsActions.dailyRoadsActions[2].equals(i.getAction()))
				r = i;
			if (OcsActions.ocsActions[0].equals(i.getAction()))
				o = i;
		}
		assertNotNull(r);
		assertNotNull(o);
		// With arg 1 set to 1, the OCS broadcast carries the state extra "BUSY".
		assertEquals("BUSY", o.getStringExtra(OtherAppActions.EXTRA_OCS_STATE));
	}

	// ------------------------------------------------------------------ group 70

	@Test
	public void sendIntentBroadcastsTheActionDataAndExtrasToThePackage() throws Exception
	{
		TaskAction send = action(877, "net.example.PING", "", "", "content://x/%num", "level:%num", "", "net.example");
		send.setArgInt(1, 0);
		send.setArgInt(8, 0);
		assertTrue(succeeded(run(task("Send", action(547, "%num", "7"), send), null)));

		Intent sent = null;
		for (Intent i : shadowOf(context).getBroadcastIntents())
			if ("net.example.PING".equals(i.getAction()))
				sent = i;
		assertNotNull(sent);
		assertEquals("content://x/7", sent.getDataString());
		assertEquals("7", sent.getStringExtra("level"));
		assertEquals("net.example", sent.getPackage());
	}

	@Test
	public void getFixWaitsForTheGpsFixAndStoresIt() throws Exception
	{
		final android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, and the fix is stamped with the current time, latitude
		// 52.5 and longitude 13.25.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		final android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.25);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		TaskAction get = new TaskAction(902);
		get.setArgInt(0, 0);
		get.setArgInt(1, 10);
		final boolean[] sent = new boolean[1];
		// the fix comes in once the runner listens for it
		Intent done = run(task("Fix", get), new Runnable()
		{
			public void run()
			{
				// The fix is simulated only once the service reports it is locating, so it is not
				// delivered before anything listens; sent[0] keeps it to a single delivery.
				if (!sent[0] && service.get().isLocating(true, false))
				{
					sent[0] = true;
					shadowOf(lm).simulateLocation(fix);
				}
			}
		});

		assertTrue(succeeded(done));
		assertTrue(sent[0]);
		// The failure message shows the stored %LOC, which must begin with the latitude 52.5.
		assertTrue(VariableUtil.getValueOrEmpty(context, "%LOC"), VariableUtil.getValueOrEmpty(context, "%LOC").startsWith("52.5"));
	}

	@Test
	public void scriptWithDialogsRunsInTheProxyActivityAndHandsBackItsLocals() throws Exception
	{
		TaskAction js = action(129, "alert('hi'); setLocal('answer', '42');");
		js.setArgInt(3, 10);
		final ProxyTransparent[] proxy = new ProxyTransparent[1];
		Intent done = run(task("Dialogs", js, action(547, "%ANSWER", "%answer")), new Runnable()
		{
			public void run()
			{
				if (proxy[0] != null)
					return;
				// Returns null until the runner has started an activity; the intent is removed
				// from the shadow when it is read.
				Intent started = shadowOf(context).getNextStartedActivity();
				if (started == null)
					return;
				assertEquals(ProxyTransparent.class.getName(), started.getComponent().getClassName());
				// setup drives the activity through its lifecycle from the started intent, so its
				// jsInterface exists before the page calls below.
				proxy[0] = Robolectric.buildActivity(ProxyTransparent.class, started).setup().get();
				// the page's calls, as its script would make them
				proxy[0].jsInterface.setLocal("answer", "42");
				proxy[0].jsInterface._exit();
			}
		});

		assertTrue(succeeded(done));
		// %ANSWER holds "42" only if the local set inside the activity reached the following
		// action's %answer.
		assertEquals("42", VariableUtil.getStoredGlobal(context, "%ANSWER"));
		// After _exit the proxy activity is finishing.
		assertTrue(proxy[0].isFinishing());
	}
}
