package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the scenes that tasks have created (create scene, show scene) until they are destroyed,
 * starts their activity, hides them, and lays out their elements in the activity that shows them.
 */
public final class SceneManager
{
	private static final String TAG = "SceneManager";

	/**
	 * Broadcast that finishes the activity showing the scene named in the extra "sn".
	 */
	public static final String ACTION_HIDE_SCENE = "net.ixletro.android.tasker.HS";

	private static final Map<String, DisplayConfig> scenes = new HashMap<String, DisplayConfig>();
	private static final Map<String, Integer> flags = new HashMap<String, Integer>();
	private static final Map<String, Activity> shown = new HashMap<String, Activity>();
	private static final Map<String, DisplayConfig> shownScenes = new HashMap<String, DisplayConfig>();

	private SceneManager()
	{
	}

	/**
	 * The created scene of this name, or null.
	 */
	public static synchronized DisplayConfig getScene(String name)
	{
		return scenes.get(name);
	}

	/**
	 * The element view flags the scene is laid out with (0 when shown by a task).
	 */
	public static synchronized int getFlags(String name)
	{
		Integer f = flags.get(name);
		return (f == null) ? 0 : f;
	}

	public static synchronized boolean isShown(String name)
	{
		return shown.containsKey(name);
	}

	/**
	 * True while an activity shows this very scene, not another of its name.
	 */
	public static synchronized boolean isShown(DisplayConfig scene)
	{
		return shown.containsKey(scene.getName()) && shownScenes.get(scene.getName()) == scene;
	}

	/**
	 * Makes a working copy of the stored scene of this name, unless it was created already. False
	 * when the store has no such scene.
	 */
	public static boolean create(Context context, String name)
	{
		synchronized (SceneManager.class)
		{
			if (scenes.containsKey(name))
				return true;
		}
		DisplayConfig stored = TaskerData.getExeData(context).getNamedItem(name);
		if (stored == null)
		{
			Logger.warn(TAG, "create: no scene " + name);
			return false;
		}
		DisplayConfig scene = new DisplayConfig(stored.createTab(0));
		scene.setName(name);
		synchronized (SceneManager.class)
		{
			scenes.put(name, scene);
			flags.put(name, 0);
		}
		return true;
	}

	/**
	 * Keeps scene, built by its caller (the dialog scene of an action), under its name in place
	 * of a created scene of that name.
	 */
	public static synchronized void put(DisplayConfig scene)
	{
		scenes.put(scene.getName(), scene);
		flags.put(scene.getName(), 0);
	}

	/**
	 * Creates the scene if needed and shows it in a window of type, its element tasks running at
	 * priority.
	 */
	public static boolean show(Context context, String name, SceneWindowType type, int priority)
	{
		if (!create(context, name))
			return false;
		DisplayConfig scene = getScene(name);
		scene.setWindowType(type);
		scene.priority = priority;
		return SceneLauncher.launch(context, name, isShown(name));
	}

	/**
	 * Closes the scene's activity; the scene stays created.
	 */
	public static void hide(Context context, String name)
	{
		Intent i = new Intent(ACTION_HIDE_SCENE);
		i.setPackage(context.getPackageName());
		i.putExtra(SceneLauncher.EXTRA_SCENE_NAME, name);
		context.sendBroadcast(i);
	}

	/**
	 * Hides the scene and forgets it.
	 */
	public static boolean destroy(Context context, String name)
	{
		boolean known;
		synchronized (SceneManager.class)
		{
			known = scenes.remove(name) != null;
			flags.remove(name);
		}
		hide(context, name);
		return known;
	}

	/**
	 * Builds the views of the scene's elements in the activity's scene view at the size the scene
	 * got (w x h), asking for the screen orientation the window type wants. A scene bigger than
	 * the space is scaled down to fit.
	 */
	public static void layoutScene(SceneActivity act, DisplayConfig scene, int w, int h, int orientation, int viewFlags)
	{
		if (act.getRequestedOrientation() != orientation)
			act.setRequestedOrientation(orientation);

		scene.setOrientation(TaskerUtils.isInLandscape(act) ? SceneOrientation.Land : SceneOrientation.Port);
		double scale = 1.0;
		if (w > 0 && h > 0 && (scene.getWidth() > w || scene.getHeight() > h))
			scale = Math.min((double) w / scene.getWidth(), (double) h / scene.getHeight());
		scene.setScale(scale);

		ViewGroup parent = act.sceneView;
		parent.removeAllViews();
		if (scene.hasBackground() && Colors.isValid(scene.getBackground()))
			parent.setBackgroundColor(Colors.parseColor(scene.getBackground()));
		else
			parent.setBackgroundColor(Color.TRANSPARENT);

		TaskerData data = TaskerData.getExeData(act);
		for (int i = 0; i < scene.getElementCount(); i++)
		{
			TaskElement e = scene.getElement(i);
			e.setDisplayConfig(scene);
			e.initDisplay(act, viewFlags);
			e.attachTo(parent);
			e.updateContent(act, data, scene.getName(), null, viewFlags);
			e.updateDisplayGeometry();
			if (e.isInvisible())
				e.getView().setVisibility(View.INVISIBLE);
		}
		synchronized (SceneManager.class)
		{
			shown.put(scene.getName(), act);
			shownScenes.put(scene.getName(), scene);
		}
	}

	/**
	 * Element events of the scene shown in act go to the tasks bound to them, through act.
	 */
	public static void attach(SceneActivity act, DisplayConfig scene)
	{
		SceneElementHandler handler = new SceneElementHandler(scene, act);
		for (int i = 0; i < scene.getElementCount(); i++)
		{
			TaskElement e = scene.getElement(i);
			e.setHandler(handler);
			e.attachHandler(handler);
		}
	}

	/**
	 * The activity showing the scene has gone.
	 */
	public static synchronized void detach(String name, Activity act)
	{
		if (shown.get(name) == act)
		{
			shown.remove(name);
			shownScenes.remove(name);
		}
	}

	/**
	 * The activity showing the scene, or null.
	 */
	public static synchronized Activity getActivity(String name)
	{
		return shown.get(name);
	}
}
