package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The task runner. Tasks are queued by priority; one worker thread runs them an action at a time,
 * always taking the highest-priority run that is not waiting, so a waiting task lets the others
 * go on. Each run keeps its own local variables. An action runs when it is enabled, available and
 * its condition holds; a failed action ends the task unless it is set to continue after an error.
 * Actions with the same group title (ActionSpecs.getGroupTitle) use one resource, so while a run
 * is inside such an action, other runs wait before theirs. When a task ends, ACTION_TASK_COMPLETE
 * goes out with data "task:" + its name (see TaskerIntent.getTaskCompleteFilter). Every run
 * writes its task and actions to the run log. The flow actions of group 105 and the variable
 * actions of group 120 (VariableActions) are run here; every other code goes to runDeviceAction.
 * An action that shows a scene its task waits on (a dialog, show scene) holds the task, and its
 * group, until the scene is hidden or destroyed.
 */
public class ExecuteService extends Service
{
	private static final String LOGTAG = "E";

	public static final String ACTION_TASK_COMPLETE = "net.ixletro.android.tasker.ACTION_TASK_COMPLETE";
	public static final String EXTRA_TASK_NAME = "name";
	public static final String EXTRA_SUCCESS = "ok";

	private static final int ACTION_WAIT = 30;
	private static final int ACTION_WAIT_UNTIL = 35;
	private static final int ACTION_IF = 37;
	private static final int ACTION_END_IF = 38;
	private static final int ACTION_FOR = 39;
	private static final int ACTION_END_FOR = 40;
	private static final int ACTION_ELSE = 43;
	private static final int ACTION_RETURN = 126;
	private static final int ACTION_PERFORM_TASK = 130;
	private static final int ACTION_GOTO = 135;
	private static final int ACTION_STOP = 137;
	private static final int ACTION_ANCHOR = 300;

	/** the longest a nested perform-task chain may be */
	private static final int MAX_TASK_DEPTH = 10;

	/** how often a run waiting for a group held by another run looks again (ms) */
	private static final long GROUP_RETRY = 200;

	/** how often a run holding a scene looks whether it has closed (ms) */
	private static final long SCENE_POLL = 200;

	/** players of the play-ringtone action, removed again when they complete */
	static final List ringtonePlayers = new ArrayList();

	/** runs not yet finished, in no order (TaskRun) */
	private static final List runs = new ArrayList();

	/** group title -> the run inside an action of that group */
	private static final Map<String, TaskRun> groupHolders = new HashMap<String, TaskRun>();

	private static long sequence = 0;

	/** script id -> JavaScriptInterface of the scripts running in the service */
	final Map<Integer, JavaScriptInterface> jsInterfaces = new HashMap<Integer, JavaScriptInterface>();

	Location lastGpsLocation = null;
	int gpsWorseCount = 0;
	boolean continuousLocation = false;

	private boolean gpsListening = false;
	private boolean netListening = false;
	private LocationManager locationManager;
	private GpsLocationListener gpsListener;
	private NetworkLocationListener netListener;

	ScriptHandler scriptHandler;
	RingtoneHandler ringtoneHandler;

	private Handler mainHandler;
	private Thread worker = null;
	private volatile boolean destroyed = false;
	private volatile int lastStartId = -1;
	private VariableActions variableActions;

	/** the scene that the action being run has shown for its task to wait on (worker thread) */
	private DisplayConfig sceneToHold = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// the start-up duties of Tasker.onCreate, for a process that a run request, the widget or
		// an alarm started
		Logger.init(this);
		CrashHandler.installHandler("ExecuteService");
		ReflectionMirror.initialize(this);
		// the run log and the error messages name the actions
		ActionSpecs.loadNames(this);
		mainHandler = new Handler(Looper.getMainLooper());
		scriptHandler = new ScriptHandler(this);
		ringtoneHandler = new RingtoneHandler(this);
		gpsListener = new GpsLocationListener(this);
		netListener = new NetworkLocationListener(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		variableActions = new VariableActions(this);
		startWorker();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		lastStartId = startId;
		startWorker();
		synchronized (runs)
		{
			runs.notifyAll();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		stopLocationListeners(true, true, true, false);
		synchronized (jsInterfaces)
		{
			for (JavaScriptInterface jsi : jsInterfaces.values())
				jsi._stop();
			jsInterfaces.clear();
		}
		synchronized (runs)
		{
			runs.notifyAll();
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------------ entry points

	/**
	 * Runs the given actions as one unnamed task at priority. fromUI: errors are shown to the user.
	 */
	public static void runActions(Context context, TaskAction[] actions, int priority, boolean fromUI)
	{
		Task task = TaskerData.newTask();
		for (int i = 0; i < actions.length; i++)
			task.addAction(actions[i]);
		task.setPriority(priority);
		execute(context, task, fromUI);
	}

	/**
	 * Queues task at its own priority and starts the service. flashErrors: a failed action is
	 * shown to the user as well as logged. When a run of the same task is still going, the task's
	 * collision mode decides: 0 the new run is dropped, 1 the running one is stopped, 2 both run.
	 */
	public static void execute(Context context, Task task, boolean flashErrors)
	{
		synchronized (runs)
		{
			int mode = task.getCollisionMode();
			for (int i = 0; i < runs.size() && mode != 2; i++)
			{
				TaskRun r = (TaskRun) runs.get(i);
				if (r.stopped || r.task.getId() != task.getId())
					continue;
				if (mode == 0)
				{
					Logger.debug(LOGTAG, "task " + task.getDescription() + " already running, new run dropped");
					return;
				}
				r.stopped = true;
			}
			queue(task, task.getPriority(), flashErrors, null, null);
		}
		context.startService(new Intent(context, ExecuteService.class));
	}

	/**
	 * Queues task at priority with locals as its starting local variables (e.g. those of the scene
	 * element event that runs it) and starts the service.
	 */
	public static void executeWithLocals(Context context, Task task, int priority, Bundle locals)
	{
		queue(task, priority, false, locals, null);
		context.startService(new Intent(context, ExecuteService.class));
	}

	private static TaskRun queue(Task task, int priority, boolean flashErrors, Bundle locals, TaskRun parent)
	{
		TaskRun run;
		synchronized (runs)
		{
			run = new TaskRun(task, priority, sequence++, flashErrors, locals);
			if (parent != null)
				run.depth = parent.depth + 1;
			runs.add(run);
			Logger.debug(LOGTAG, "queued " + run.name + " priority " + priority + ", runs " + runs.size());
			runs.notifyAll();
		}
		return run;
	}

	/**
	 * Stops every run: queued ones never start, running ones end after their current action.
	 */
	public static void stopRunning(Context context)
	{
		synchronized (runs)
		{
			for (int i = 0; i < runs.size(); i++)
				((TaskRun) runs.get(i)).stopped = true;
			runs.notifyAll();
		}
	}

	/**
	 * Forgets every run and stops the ringtones that are playing; for the app's exit.
	 */
	public static void reset(Context context)
	{
		synchronized (runs)
		{
			runs.clear();
			groupHolders.clear();
			runs.notifyAll();
		}
		synchronized (ringtonePlayers)
		{
			for (int i = 0; i < ringtonePlayers.size(); i++)
			{
				MediaPlayer mp = (MediaPlayer) ringtonePlayers.get(i);
				try
				{
					mp.stop();
				}
				catch (IllegalStateException e)
				{
				}
				mp.release();
			}
			ringtonePlayers.clear();
		}
	}

	/**
	 * The names of the named tasks that are queued or running, comma separated, or null when
	 * there are none (%TRUN).
	 */
	public static String getRunningTasks()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (runs)
		{
			for (int i = 0; i < runs.size(); i++)
			{
				TaskRun run = (TaskRun) runs.get(i);
				if (run.name == null || run.stopped)
					continue;
				if (sb.length() > 0)
					sb.append(',');
				sb.append(run.name);
			}
		}
		return (sb.length() == 0) ? null : sb.toString();
	}

	/**
	 * String arg argIndex of action with the variables in it replaced, locals from localVars.
	 */
	public static String getArgString(Context context, int argIndex, TaskAction action, Bundle localVars)
	{
		return VariableUtil.replaceVariables(context, action.getStringArg(argIndex).getValue(), localVars);
	}

	/**
	 * An int arg, read from its variable when it names one. Unset or not a number: 0.
	 */
	static int getArgInt(Context context, int argIndex, TaskAction action, Bundle localVars)
	{
		IntArg arg = action.getIntArg(argIndex);
		if (!arg.isVariable())
			return arg.getValue();
		String s = VariableUtil.replaceVariables(context, arg.getVariableName(), localVars);
		try
		{
			return (int) Math.round(Double.parseDouble(s.trim()));
		}
		catch (NumberFormatException e)
		{
			Logger.warn(LOGTAG, "arg " + argIndex + ": not a number: " + s);
			return 0;
		}
	}

	// ------------------------------------------------------------------ the worker

	private void startWorker()
	{
		synchronized (runs)
		{
			if (worker != null && worker.isAlive())
				return;
			worker = new Thread(new Runnable()
			{
				public void run()
				{
					workLoop();
				}
			}, "ExecuteService");
			worker.start();
		}
	}

	private void workLoop()
	{
		while (!destroyed)
		{
			TaskRun run = null;
			synchronized (runs)
			{
				long now = System.currentTimeMillis();
				long nextWake = Long.MAX_VALUE;
				for (int i = 0; i < runs.size(); i++)
				{
					TaskRun r = (TaskRun) runs.get(i);
					if (!r.stopped && r.wakeAt > now)
					{
						nextWake = Math.min(nextWake, r.wakeAt);
						continue;
					}
					// a run that performs a task waits for it to end
					if (!r.stopped && r.child != null && !r.child.isFinished())
						continue;
					if (run == null || r.goesBefore(run))
						run = r;
				}
				if (run == null)
				{
					if (runs.isEmpty())
						checkFinished();
					try
					{
						runs.wait(nextWake == Long.MAX_VALUE ? 1000 : Math.max(1, nextWake - now));
					}
					catch (InterruptedException e)
					{
						return;
					}
					continue;
				}
			}

			if (!run.started)
			{
				run.started = true;
				RunLog.add(EntryKind.Task, run.describe() + ": start, priority " + run.priority);
			}
			boolean ending = run.isFinished();
			try
			{
				if (ending)
					endRun(run);
				else
					step(run);
			}
			catch (RuntimeException e)
			{
				// the worker goes on with the other runs; this one ends next
				Logger.logException(LOGTAG, "run " + run.name + " failed", e);
				run.failed = true;
				run.stopped = true;
				if (ending)
				{
					synchronized (runs)
					{
						runs.remove(run);
						releaseGroup(run);
					}
				}
			}
		}
	}

	private void endRun(TaskRun run)
	{
		synchronized (runs)
		{
			runs.remove(run);
			releaseGroup(run);
			if (run.child != null)
				run.child.stopped = true;
			runs.notifyAll();
		}
		Logger.debug(LOGTAG, "task end: " + run.name + (run.failed ? " (error)" : ""));
		RunLog.add(EntryKind.Task, run.describe() + (run.failed ? ": error" : ": end"));
		if (run.name != null)
		{
			Intent done = new Intent(ACTION_TASK_COMPLETE, Uri.fromParts("task", run.name, null));
			done.putExtra(EXTRA_TASK_NAME, run.name);
			done.putExtra(EXTRA_SUCCESS, !run.failed);
			sendBroadcast(done);
		}
	}

	/**
	 * Runs the next action of run.
	 */
	private void step(TaskRun run)
	{
		int index = run.next;
		TaskAction action = run.task.getAction(index);
		int code = action.getCode();

		if (!action.isEnabled())
		{
			logAction(run, index, action, ActionResult.Disabled);
			run.next++;
			return;
		}

		// if, else (if) and wait-until use their condition themselves, block ends and anchors have
		// none, an action already started is not tested again; a false condition skips the action,
		// and a for loop with a false condition skips its whole block
		if (code != ACTION_IF && code != ACTION_ELSE && code != ACTION_WAIT_UNTIL && ActionSpecs.isEnabledFlag(code)
				&& !run.waiting && !action.testCondition(this, action.getOperator(), run.locals))
		{
			Logger.debug(LOGTAG, run.name + ": " + index + " " + action.getName() + ": condition false, skip");
			RunLog.add(EntryKind.Action, run.describe() + ": " + (index + 1) + " " + action.getName() + ": condition false");
			if (code == ACTION_FOR)
				run.next = afterBlock(run.task, index, ACTION_FOR, ACTION_END_FOR);
			else
				run.next++;
			return;
		}

		if (!run.waiting && !takeGroup(run, action))
			return;

		Logger.debug(LOGTAG, run.name + ": " + index + " " + action.getName());

		ActionResult result;
		try
		{
			ActionSpecs.checkAvailability(this, code);
			if (!ActionSpecs.isAvailable(code))
			{
				Logger.warn(LOGTAG, action.getName() + ": not available on this device");
				run.next++;
				result = ActionResult.Err;
			}
			else
				result = runAction(run, action, index);
		}
		catch (Exception e)
		{
			Logger.logException(LOGTAG, run.name + ": " + action.getName(), e);
			run.next = index + 1;
			run.waiting = false;
			result = ActionResult.Exception;
		}

		// the group is kept while the action is still going (a wait, a task it performs)
		if (run.next != index || run.isFinished())
		{
			synchronized (runs)
			{
				releaseGroup(run);
			}
		}

		if (result == ActionResult.Err || result == ActionResult.Exception)
		{
			if (!action.isSendEvent())
			{
				Logger.debug(LOGTAG, action.getName() + ": error, continue");
				result = ActionResult.ErrIgnore;
			}
			else
			{
				Logger.warn(LOGTAG, run.name + ": " + action.getName() + " failed, task stopped");
				if (run.flashErrors)
					flashError(action.getName());
				run.failed = true;
				run.stopped = true;
			}
		}
		if (run.next != index || run.isFinished())
			logAction(run, index, action, result);
	}

	private static void logAction(TaskRun run, int index, TaskAction action, ActionResult result)
	{
		RunLog.add(EntryKind.Action, run.describe() + ": " + (index + 1) + " " + action.getName() + ": " + result);
	}

	/**
	 * Takes the group of action for run. False when another run is inside an action of the same
	 * group: run then tries again a little later.
	 */
	private boolean takeGroup(TaskRun run, TaskAction action)
	{
		String group = ActionSpecs.getGroupTitle(this, action, run.locals, action.getCode());
		if (group == null)
			return true;
		synchronized (runs)
		{
			TaskRun holder = groupHolders.get(group);
			if (holder != null && holder != run && runs.contains(holder) && !holder.isFinished())
			{
				Logger.debug(LOGTAG, run.name + ": " + group + " in use by " + holder.name + ", waiting");
				run.wakeAt = System.currentTimeMillis() + GROUP_RETRY;
				return false;
			}
			groupHolders.put(group, run);
			run.heldGroup = group;
		}
		return true;
	}

	/**
	 * Call with runs locked.
	 */
	private static void releaseGroup(TaskRun run)
	{
		if (run.heldGroup != null && groupHolders.get(run.heldGroup) == run)
			groupHolders.remove(run.heldGroup);
		run.heldGroup = null;
	}

	/**
	 * Toasts must be shown from the main thread.
	 */
	private void flashError(final String actionName)
	{
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				TaskerUtils.showError(ExecuteService.this, actionName);
			}
		});
	}

	/**
	 * Runs one action whose condition holds; moves run.next on, or leaves it on the action while
	 * the action is still going.
	 */
	private ActionResult runAction(TaskRun run, TaskAction action, int index)
	{
		Bundle locals = run.locals;
		int code = action.getCode();

		switch (code)
		{
		case ACTION_ANCHOR:
		case ACTION_END_IF:
			run.next++;
			return ActionResult.OK;

		case ACTION_IF:
			if (action.testCondition(this, action.getOperator(), locals))
				run.next = index + 1;
			else
			{
				// on to the first else whose own condition holds (else if), or past the end-if;
				// a disabled else counts as not there
				int target = index;
				while (true)
				{
					target = findBlockPart(run.task, target, ACTION_IF, ACTION_END_IF, ACTION_ELSE);
					if (target < 0)
					{
						run.next = run.task.getNumActions();
						break;
					}
					TaskAction part = run.task.getAction(target);
					if (part.getCode() == ACTION_ELSE
							&& (!part.isEnabled() || !part.testCondition(this, part.getOperator(), locals)))
						continue;
					run.next = target + 1;
					break;
				}
			}
			return ActionResult.OK;

		case ACTION_ELSE:
			// reached from the end of the if part (or an else part before it): go past the end-if
		{
			int start = findBlockStart(run.task, index, ACTION_IF, ACTION_END_IF);
			run.next = (start < 0) ? run.task.getNumActions() : afterBlock(run.task, start, ACTION_IF, ACTION_END_IF);
			return ActionResult.OK;
		}

		case ACTION_FOR:
			return runFor(run, action, index);

		case ACTION_END_FOR:
		{
			int start = findBlockStart(run.task, index, ACTION_FOR, ACTION_END_FOR);
			run.next = (start < 0) ? index + 1 : start;
			return ActionResult.OK;
		}

		case ACTION_GOTO:
			return runGoto(run, action);

		case ACTION_STOP:
		{
			String other = getArgString(this, 1, action, locals).trim();
			if (other.length() > 0 && !other.equals(run.name))
			{
				stopTaskNamed(other);
				run.next++;
				return ActionResult.OK;
			}
			run.failed = action.getBoolArg(0).getValue();
			run.stopped = true;
			return ActionResult.OK;
		}

		case ACTION_RETURN:
			run.returnValue = getArgString(this, 0, action, locals);
			if (action.getBoolArg(1).getValue())
				run.stopped = true;
			else
				run.next++;
			return ActionResult.OK;

		case ACTION_WAIT:
		case ACTION_WAIT_UNTIL:
			return runWait(run, action, code == ACTION_WAIT_UNTIL);

		case ACTION_PERFORM_TASK:
			return performTask(run, action, index);

		default:
		{
			if (run.heldScene != null)
				return waitForScene(run);
			run.next++;
			sceneToHold = null;
			ActionResult result = VariableActions.handles(code) ? variableActions.run(action, locals)
					: runDeviceAction(action, locals);
			if (sceneToHold != null)
			{
				run.heldScene = sceneToHold;
				run.sceneSeen = SceneManager.isShown(sceneToHold);
				run.next = index;
				run.waiting = true;
				run.wakeAt = System.currentTimeMillis() + SCENE_POLL;
			}
			return result;
		}
		}
	}

	/**
	 * For an action that has shown scene: its task stays on the action, and keeps the action's
	 * group, until the scene is hidden or destroyed. Only runs of this service wait.
	 */
	static void holdUntilClosed(Context context, DisplayConfig scene)
	{
		if (context instanceof ExecuteService)
			((ExecuteService) context).sceneToHold = scene;
	}

	/**
	 * The run goes on past its action once the scene it holds has been destroyed, or has been
	 * shown and is no longer; another scene of its name shown meanwhile does not count. A variable
	 * query's answer stored to the scene's local variables (SceneActivity.onResult) becomes the
	 * run's local.
	 */
	private ActionResult waitForScene(TaskRun run)
	{
		DisplayConfig scene = run.heldScene;
		boolean shown = SceneManager.isShown(scene);
		if (SceneManager.getScene(scene.getName()) == scene && (shown || !run.sceneSeen))
		{
			run.sceneSeen = shown;
			run.wakeAt = System.currentTimeMillis() + SCENE_POLL;
			return ActionResult.OK;
		}
		String target = scene.hasVariable(DisplayConfig.VAR_QUERY_TARGET) ? scene.getVariable(DisplayConfig.VAR_QUERY_TARGET) : null;
		if (target != null && scene.hasVariable(target))
			VariableUtil.storeValue(this, target, scene.getVariable(target), true, run.locals);
		run.heldScene = null;
		run.waiting = false;
		run.wakeAt = 0;
		run.next++;
		return ActionResult.OK;
	}

	/**
	 * Every action outside the task flow and the variable actions, handed to the class of its
	 * group. An unknown code fails through the error path.
	 */
	ActionResult runDeviceAction(TaskAction action, Bundle locals)
	{
		if (SceneActions.handles(action.getCode())) return new SceneActions(this).run(action, locals);
		if (FileActions.handles(action.getCode())) return new FileActions(this).run(action, locals);
		if (ImageActions.handles(action.getCode())) return new ImageActions(this).run(action, locals);
		if (InputActions.handles(action.getCode())) return new InputActions(this).run(action, locals);
		if (MediaActions.handles(action.getCode())) return new MediaActions(this).run(action, locals);
		if (AlertActions.handles(action.getCode())) return new AlertActions(this).run(action, locals);
		if (AppActions.handles(action.getCode())) return new AppActions(this).run(action, locals);
		if (AudioActions.handles(action.getCode())) return new AudioActions(this).run(action, locals);
		if (DisplayActions.handles(action.getCode())) return new DisplayActions(this).run(action, locals);
		if (ScriptActions.handles(action.getCode())) return new ScriptActions(this).run(action, locals);
		if (NetActions.handles(action.getCode())) return new NetActions(this).run(action, locals);
		if (PhoneActions.handles(action.getCode())) return new PhoneActions(this).run(action, locals);
		if (TaskerActions.handles(action.getCode())) return new TaskerActions(this).run(action, locals);
		if (OtherAppActions.handles(action.getCode())) return new OtherAppActions(this).run(action, locals);
		if (MiscActions.handles(action.getCode())) return new MiscActions(this).run(action, locals);
		Logger.error(LOGTAG, "unhandled action code " + action.getCode() + " (" + action.getName() + ")");
		return ActionResult.Err;
	}

	private ActionResult runFor(TaskRun run, TaskAction action, int index)
	{
		List items = run.takeForItems(index);
		if (items == null)
		{
			items = new ArrayList();
			String spec = getArgString(this, 1, action, run.locals);
			for (String item : spec.split(","))
			{
				if (item.length() > 0)
					items.add(item);
			}
			run.forItems.put(index, items);
		}

		if (items.isEmpty())
		{
			run.forItems.remove(index);
			run.next = afterBlock(run.task, index, ACTION_FOR, ACTION_END_FOR);
		}
		else
		{
			String varName = action.getStringArg(0).getValue();
			VariableUtil.storeValue(this, varName, (String) items.remove(0), true, run.locals);
			run.next = index + 1;
		}
		return ActionResult.OK;
	}

	/**
	 * arg 0 the kind: 0 action number (arg 1, from 1), 1 label (arg 2).
	 */
	private ActionResult runGoto(TaskRun run, TaskAction action)
	{
		int kind = action.getIntArg(0).getValue();
		int target = -1;
		if (kind == 0)
			target = getArgInt(this, 1, action, run.locals) - 1;
		else
		{
			String label = getArgString(this, 2, action, run.locals);
			for (int i = 0; i < run.task.getNumActions(); i++)
			{
				TaskAction a = run.task.getAction(i);
				if (a.hasLabel() && a.getLabel().equals(label))
				{
					target = i;
					break;
				}
			}
		}
		if (target < 0 || target >= run.task.getNumActions())
		{
			Logger.warn(LOGTAG, "goto: no target");
			run.next++;
			return ActionResult.Err;
		}
		// loops that the jump leaves, or re-enters at their start, begin afresh; a jump within a
		// loop's body keeps the loop's items
		for (Iterator i = run.forItems.keySet().iterator(); i.hasNext();)
		{
			int start = ((Integer) i.next()).intValue();
			int end = findBlockPart(run.task, start, ACTION_FOR, ACTION_END_FOR, -1);
			if (target <= start || (end >= 0 && target > end))
				i.remove();
		}
		run.next = target;
		return ActionResult.OK;
	}

	/**
	 * Wait: the time of args 0..4 (ms, s, min, h, days). Wait until: the same time is the period at
	 * which the action's condition is tested again, until it holds.
	 */
	private ActionResult runWait(TaskRun run, TaskAction action, boolean until)
	{
		long period = getArgInt(this, 0, action, run.locals)
				+ getArgInt(this, 1, action, run.locals) * 1000L
				+ getArgInt(this, 2, action, run.locals) * 60000L
				+ getArgInt(this, 3, action, run.locals) * 3600000L
				+ getArgInt(this, 4, action, run.locals) * 86400000L;

		if (until)
		{
			if (action.testCondition(this, action.getOperator(), run.locals))
			{
				run.waiting = false;
				run.wakeAt = 0;
				run.next++;
			}
			else
			{
				run.waiting = true;
				run.wakeAt = System.currentTimeMillis() + Math.max(period, 100L);
			}
			return ActionResult.OK;
		}

		if (!run.waiting)
		{
			run.waiting = true;
			run.wakeAt = System.currentTimeMillis() + period;
		}
		else
		{
			run.waiting = false;
			run.wakeAt = 0;
			run.next++;
		}
		return ActionResult.OK;
	}

	/**
	 * First call: the task to perform goes to the queue as a run of its own (arg 2 its priority,
	 * args 3 and 4 its %par1 and %par2). With arg 1 (stop) this run ends there; otherwise it waits
	 * on the action until that run ends, and then puts the value it returned into the variable
	 * of arg 5.
	 */
	private ActionResult performTask(TaskRun caller, TaskAction action, int index)
	{
		if (caller.child == null)
		{
			ActionRunState state = startTask(caller, action);
			if (state.pending == null)
			{
				caller.next = index + 1;
				return ActionResult.values()[state.status];
			}
			TaskRun sub = queue(state.pending, getArgInt(this, 2, action, caller.locals), caller.flashErrors,
					subLocals(caller, action), caller);
			if (action.getBoolArg(1).getValue())
			{
				caller.stopped = true;
				return ActionResult.OK;
			}
			caller.child = sub;
			caller.waiting = true;
			return ActionResult.OK;
		}

		TaskRun sub = caller.child;
		caller.child = null;
		caller.waiting = false;
		caller.next = index + 1;
		String resultVar = action.getStringArg(5).getValue();
		if (resultVar.length() > 0 && sub.returnValue != null)
			VariableUtil.storeValue(this, resultVar, sub.returnValue, true, caller.locals);
		return sub.failed ? ActionResult.Err : ActionResult.OK;
	}

	/**
	 * The task that action names, handed back as pending, or an error state without one.
	 */
	private ActionRunState startTask(TaskRun caller, TaskAction action)
	{
		String name = getArgString(this, 0, action, caller.locals);
		Task task = TaskerData.getExeData(this).findByName(name);
		if (task == null)
		{
			Logger.warn(LOGTAG, "perform task: no task " + name);
			return new ActionRunState(ActionResult.Err.ordinal());
		}
		if (caller.depth >= MAX_TASK_DEPTH)
		{
			Logger.warn(LOGTAG, "perform task: too deep: " + name);
			return new ActionRunState(ActionResult.Err.ordinal());
		}
		return new ActionRunState(ActionResult.OK.ordinal(), action, task.copy());
	}

	private Bundle subLocals(TaskRun caller, TaskAction action)
	{
		Bundle locals = new Bundle();
		String par1 = getArgString(this, 3, action, caller.locals);
		String par2 = getArgString(this, 4, action, caller.locals);
		if (par1.length() > 0)
			locals.putString("%par1", par1);
		if (par2.length() > 0)
			locals.putString("%par2", par2);
		return locals;
	}

	/**
	 * Index of the action after the block opened at start, or the task's end when the block is
	 * not closed.
	 */
	private static int afterBlock(Task task, int start, int openCode, int closeCode)
	{
		int end = findBlockPart(task, start, openCode, closeCode, -1);
		return (end < 0) ? task.getNumActions() : end + 1;
	}

	/**
	 * Index of the action that closes (or, with middle >= 0, splits as else) the block opened at
	 * start; -1 when there is none.
	 */
	private static int findBlockPart(Task task, int start, int openCode, int closeCode, int middleCode)
	{
		int depth = 0;
		for (int i = start + 1; i < task.getNumActions(); i++)
		{
			int c = task.getAction(i).getCode();
			if (c == openCode)
				depth++;
			else if (c == closeCode)
			{
				if (depth == 0)
					return i;
				depth--;
			}
			else if (c == middleCode && depth == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Index of the action that opens the block in which the action at index stands; -1 if none.
	 */
	private static int findBlockStart(Task task, int index, int openCode, int closeCode)
	{
		int depth = 0;
		for (int i = index - 1; i >= 0; i--)
		{
			int c = task.getAction(i).getCode();
			if (c == closeCode)
				depth++;
			else if (c == openCode)
			{
				if (depth == 0)
					return i;
				depth--;
			}
		}
		return -1;
	}

	private static void stopTaskNamed(String name)
	{
		synchronized (runs)
		{
			for (int i = 0; i < runs.size(); i++)
			{
				TaskRun r = (TaskRun) runs.get(i);
				if (name.equals(r.name))
					r.stopped = true;
			}
			runs.notifyAll();
		}
	}

	// ------------------------------------------------------------------ scripts and location fixes

	/**
	 * The script id is done; its interface is dropped.
	 */
	void scriptFinished(int id, boolean error)
	{
		JavaScriptInterface jsi;
		synchronized (jsInterfaces)
		{
			jsi = jsInterfaces.remove(id);
		}
		if (jsi != null && error)
			jsi._stop();
		Logger.debug(LOGTAG, "script " + id + " finished" + (error ? " with error" : ""));
	}

	/**
	 * Stops the service when there is nothing more to do: no run, no script, no location fix.
	 * A start that came in since the last one handled keeps it going.
	 */
	void checkFinished()
	{
		boolean idle;
		synchronized (runs)
		{
			idle = runs.isEmpty();
		}
		synchronized (jsInterfaces)
		{
			idle = idle && jsInterfaces.isEmpty();
		}
		idle = idle && !gpsListening && !netListening;
		if (idle && lastStartId != -1)
		{
			Logger.debug(LOGTAG, "nothing to do, stopping");
			stopSelfResult(lastStartId);
		}
	}

	/**
	 * Stops the GPS and/or network listener. endFix: the get-location action is over (not a
	 * continuous fix), so the fix state is cleared; log: the stop is logged.
	 */
	void stopLocationListeners(boolean gps, boolean net, boolean endFix, boolean log)
	{
		if (gps && gpsListening)
		{
			locationManager.removeUpdates(gpsListener);
			gpsListening = false;
			if (log)
				Logger.debug(LOGTAG, "gps listener stopped");
		}
		if (net && netListening)
		{
			locationManager.removeUpdates(netListener);
			netListening = false;
			if (log)
				Logger.debug(LOGTAG, "net listener stopped");
		}
		if (endFix)
		{
			gpsWorseCount = 0;
			lastGpsLocation = null;
		}
	}

	/**
	 * Starts the GPS and/or network listener for the get-location action (MiscActions); false
	 * when none of them could start.
	 */
	boolean startLocationListeners(final boolean gps, final boolean net)
	{
		try
		{
			if (gps && !gpsListening && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
				gpsListening = true;
			}
			if (net && !netListening && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, netListener, Looper.getMainLooper());
				netListening = true;
			}
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "location: " + e.getMessage());
		}
		return gpsListening || netListening;
	}

	boolean isLocating(boolean gps, boolean net)
	{
		return (gps && gpsListening) || (net && netListening);
	}

	/**
	 * A GPS fix was taken; worseCount is the new count of worse fixes in a row.
	 */
	void acceptGpsFix(int worseCount)
	{
		gpsWorseCount = worseCount;
		Logger.debug(LOGTAG, "gps fix accepted");
	}
}
