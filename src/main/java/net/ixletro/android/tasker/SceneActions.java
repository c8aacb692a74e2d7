package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The scene actions of group 102 that the runner hands on: create, show, hide and destroy a
 * scene, and set an element's text, value, position, size or visibility. Changes to a shown scene's views are made on the
 * main thread.
 */
final class SceneActions
{
	private static final String TAG = "SceneActions";

	static final int ACTION_CREATE_SCENE = 46;
	static final int ACTION_SHOW_SCENE = 47;
	static final int ACTION_HIDE_SCENE = 48;
	static final int ACTION_DESTROY_SCENE = 49;
	static final int ACTION_ELEMENT_VALUE = 50;
	static final int ACTION_ELEMENT_TEXT = 51;
	static final int ACTION_ELEMENT_POSITION = 57;
	static final int ACTION_ELEMENT_SIZE = 58;
	static final int ACTION_ELEMENT_VISIBILITY = 65;

	/**
	 * The priority element tasks of a shown scene run at, less one.
	 */
	private static final int SCENE_PRIORITY = 5;

	private final Context context;

	SceneActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_CREATE_SCENE:
		case ACTION_SHOW_SCENE:
		case ACTION_HIDE_SCENE:
		case ACTION_DESTROY_SCENE:
		case ACTION_ELEMENT_VALUE:
		case ACTION_ELEMENT_TEXT:
		case ACTION_ELEMENT_POSITION:
		case ACTION_ELEMENT_SIZE:
		case ACTION_ELEMENT_VISIBILITY:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		String name = ExecuteService.getArgString(context, 0, action, locals);
		switch (action.getCode())
		{
		case ACTION_CREATE_SCENE:
			return SceneManager.create(context, name) ? ActionResult.OK : ActionResult.Err;

		case ACTION_SHOW_SCENE:
		{
			// arg 1: the window type
			int type = ExecuteService.getArgInt(context, 1, action, locals);
			if (type < 0 || type >= SceneWindowType.values().length)
				type = 0;
			return SceneManager.show(context, name, SceneWindowType.values()[type], SCENE_PRIORITY) ? ActionResult.OK : ActionResult.Err;
		}

		case ACTION_HIDE_SCENE:
			if (SceneManager.getScene(name) == null)
				return ActionResult.Err;
			SceneManager.hide(context, name);
			return ActionResult.OK;

		case ACTION_DESTROY_SCENE:
			return SceneManager.destroy(context, name) ? ActionResult.OK : ActionResult.Err;

		case ACTION_ELEMENT_TEXT:
		{
			// arg 2 how (TextAppendMode), arg 3 the text
			int mode = action.getIntArg(2).getValue();
			if (mode < 0 || mode >= TextAppendMode.values().length)
				mode = 0;
			final TextAppendMode how = TextAppendMode.values()[mode];
			final String text = ExecuteService.getArgString(context, 3, action, locals);
			return changeElement(name, ExecuteService.getArgString(context, 1, action, locals), new ElementChange()
			{
				@Override
				public boolean apply(TaskElement e)
				{
					if (!(e instanceof BaseTextElement))
						return false;
					((BaseTextElement) e).updateText(text, how);
					return true;
				}
			});
		}

		case ACTION_ELEMENT_VALUE:
		{
			// arg 2 the value
			final int value = ExecuteService.getArgInt(context, 2, action, locals);
			return changeElement(name, ExecuteService.getArgString(context, 1, action, locals), new ElementChange()
			{
				@Override
				public boolean apply(TaskElement e)
				{
					if (!(e instanceof SliderElement))
						return false;
					((SliderElement) e).isEventActive(value);
					return true;
				}
			});
		}

		case ACTION_ELEMENT_POSITION:
		case ACTION_ELEMENT_SIZE:
		{
			// arg 2 the orientation, args 3 and 4 x and y (or width and height), in scene units
			final boolean position = action.getCode() == ACTION_ELEMENT_POSITION;
			int o = ExecuteService.getArgInt(context, 2, action, locals);
			final SceneOrientation orientation = SceneOrientation.values()[(o == 1) ? 1 : 0];
			final int a = ExecuteService.getArgInt(context, 3, action, locals);
			final int b = ExecuteService.getArgInt(context, 4, action, locals);
			return changeElement(name, ExecuteService.getArgString(context, 1, action, locals), new ElementChange()
			{
				@Override
				public boolean apply(TaskElement e)
				{
					// the setters take shown pixels
					double scale = e.getScale();
					if (position)
					{
						e.setXPosition(orientation, (int) (a * scale));
						e.setYPosition(orientation, (int) (b * scale));
					}
					else
					{
						e.setWidthFor(orientation, (int) (a * scale));
						e.setHeightFor(orientation, (int) (b * scale));
					}
					return true;
				}
			});
		}

		case ACTION_ELEMENT_VISIBILITY:
		{
			// arg 2 shown or not
			final boolean visible = action.getBoolArg(2).getValue();
			return changeElement(name, ExecuteService.getArgString(context, 1, action, locals), new ElementChange()
			{
				@Override
				public boolean apply(TaskElement e)
				{
					e.setVisible(visible);
					return true;
				}
			});
		}
		}
		return ActionResult.Err;
	}

	private interface ElementChange
	{
		boolean apply(TaskElement e);
	}

	/**
	 * Applies change to the named element of the created scene and, when the scene is shown,
	 * draws the element again, on the main thread. Err when the scene or element is not there or
	 * the element is of another kind.
	 */
	private ActionResult changeElement(final String sceneName, String elementName, final ElementChange change)
	{
		final DisplayConfig scene = SceneManager.getScene(sceneName);
		final TaskElement e = (scene == null) ? null : scene.getElement(elementName);
		if (e == null)
		{
			Logger.warn(TAG, "no element " + elementName + " in scene " + sceneName);
			return ActionResult.Err;
		}
		final boolean[] ok = { false };
		final Object lock = new Object();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (lock)
				{
					ok[0] = change.apply(e);
					if (ok[0] && e.hasDisplay())
					{
						e.updateContent(context, TaskerData.getExeData(context), sceneName, null, SceneManager.getFlags(sceneName));
						e.updateDisplayGeometry();
					}
					lock.notifyAll();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			synchronized (lock)
			{
				new Handler(Looper.getMainLooper()).post(r);
				try
				{
					lock.wait(5000);
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
			}
		return ok[0] ? ActionResult.OK : ActionResult.Err;
	}
}
