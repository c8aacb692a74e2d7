package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The scene actions of group 102 that the runner hands on: create, show, hide, destroy and test a
 * scene, and set an element's text, value, position, size, visibility, text colour and size,
 * background, border or image, control a web or map element, add or delete map markers, and test
 * an element. Changes to a shown scene's views are made on the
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
	static final int ACTION_WEB_CONTROL = 53;
	static final int ACTION_TEXT_COLOUR = 54;
	static final int ACTION_BACKGROUND_COLOUR = 55;
	static final int ACTION_BORDER = 56;
	static final int ACTION_ADD_GEOMARKER = 60;
	static final int ACTION_DELETE_GEOMARKER = 63;
	static final int ACTION_MAP_CONTROL = 64;
	static final int ACTION_ELEMENT_IMAGE = 66;
	static final int ACTION_TEXT_SIZE = 71;
	static final int ACTION_TEST_SCENE = 194;
	static final int ACTION_TEST_ELEMENT = 195;

	/**
	 * The map actions that only set a flag, shown at the next draw; performAction reports them false.
	 */
	private static final java.util.EnumSet<MapAction> MAP_FLAG_ACTIONS = java.util.EnumSet.of(
			MapAction.ShowSatellite, MapAction.HideSatellite, MapAction.ShowTraffic, MapAction.HideTraffic);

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
		case ACTION_WEB_CONTROL:
		case ACTION_TEXT_COLOUR:
		case ACTION_BACKGROUND_COLOUR:
		case ACTION_BORDER:
		case ACTION_ADD_GEOMARKER:
		case ACTION_DELETE_GEOMARKER:
		case ACTION_MAP_CONTROL:
		case ACTION_ELEMENT_IMAGE:
		case ACTION_TEXT_SIZE:
		case ACTION_TEST_SCENE:
		case ACTION_TEST_ELEMENT:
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
			// arg 1: the window type; arg 5 unchecked: the task waits until the scene is hidden or destroyed
			int type = ExecuteService.getArgInt(context, 1, action, locals);
			if (type < 0 || type >= SceneWindowType.values().length)
				type = 0;
			if (!SceneManager.show(context, name, SceneWindowType.values()[type], SCENE_PRIORITY))
				return ActionResult.Err;
			if (!action.getBoolArg(5).getValue())
				ExecuteService.holdUntilClosed(context, SceneManager.getScene(name));
			return ActionResult.OK;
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
				boolean apply(TaskElement e)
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
				boolean apply(TaskElement e)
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
				boolean apply(TaskElement e)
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
				boolean apply(TaskElement e)
				{
					e.setVisible(visible);
					return true;
				}
			});
		}

		case ACTION_TEST_SCENE:
		{
			// arg 1 the test (DisplayConfig.TestType, only Status), arg 2 the variable for the answer
			String status = (SceneManager.getScene(name) == null) ? "uncreated" : SceneManager.isShown(name) ? "visible" : "hidden";
			VariableUtil.storeValue(context, action.getStringArg(2).getValue().trim(), status, true, locals);
			return ActionResult.OK;
		}
		}
		// the rest change or test one element: arg 1 its name, from arg 2 on their own args
		final String s2 = ExecuteService.getArgString(context, 2, action, locals);
		final String s3 = ExecuteService.getArgString(context, 3, action, locals);
		final int i2 = ExecuteService.getArgInt(context, 2, action, locals);
		return changeElement(name, ExecuteService.getArgString(context, 1, action, locals), new ElementChange()
		{
			@Override
			boolean apply(TaskElement e)
			{
				switch (action.getCode())
				{
				case ACTION_TEXT_COLOUR:
				case ACTION_TEXT_SIZE:
					if (!(e instanceof BaseTextElement))
						return false;
					if (action.getCode() == ACTION_TEXT_SIZE)
						((BaseTextElement) e).setTextSize(i2);
					else
						((BaseTextElement) e).setColor(s2);
					return true;
				case ACTION_BACKGROUND_COLOUR:
					// args 2 and 3 the start and end colours of the element's background
					e.getBackgroundStyle().setStartColour(s2);
					e.getBackgroundStyle().setEndColour(s3);
					return true;
				case ACTION_BORDER:
					// arg 2 the width, arg 3 the colour
					e.getBackgroundStyle().setBorderWidth(i2);
					e.getBackgroundStyle().setBorderColour(s3);
					return true;
				case ACTION_ELEMENT_IMAGE:
					if (!(e instanceof IconElement))
						return false;
					((IconElement) e).setSource(action.getImageArg(2));
					return true;
				case ACTION_WEB_CONTROL:
					// arg 2 the command, arg 3 its text (find, load URL)
					redraw = false;
					return e instanceof WebElement && ((WebElement) e).runCommand(WebCommand.values()[i2], s3);
				case ACTION_MAP_CONTROL:
				{
					// arg 2 the map action, arg 3 its point, marker label or zoom
					if (!(e instanceof MapElement))
						return false;
					MapAction m = MapAction.values()[i2];
					return ((MapElement) e).performAction(m, s3) || MAP_FLAG_ACTIONS.contains(m);
				}
				case ACTION_ADD_GEOMARKER:
				{
					// args 2 point, 3 label, 4 outline colour, 6 label stroke width, 7 its colour, 8 icon
					if (!(e instanceof MapElement))
						return false;
					android.graphics.drawable.Drawable icon = action.getImageArg(8).isDefaultIcon() ? null : action.getImageArg(8).getDefaultDrawable(context, false);
					return ((MapElement) e).addMarker(s2, s3, Integer.MAX_VALUE, ExecuteService.getArgString(context, 4, action, locals),
							ExecuteService.getArgInt(context, 6, action, locals), ExecuteService.getArgString(context, 7, action, locals), icon);
				}
				case ACTION_DELETE_GEOMARKER:
					// arg 2 the point, arg 3 the label; with neither all markers go
					return e instanceof MapElement && ((MapElement) e).deleteMarkers(s2, s3);
				case ACTION_TEST_ELEMENT:
				{
					// arg 2 the property (ElementProperty), arg 3 the variable for the answer, in scene units
					redraw = false;
					double scale = e.getScale();
					String value;
					switch (ElementProperty.values()[i2])
					{
					case Position: value = (int) Math.round(e.getX() / scale) + "," + (int) Math.round(e.getY() / scale); break;
					case Size: value = (int) Math.round(e.getWidth() / scale) + "x" + (int) Math.round(e.getHeight() / scale); break;
					case Value: value = e.getTypeLabel(context); break;
					default: value = String.valueOf(e.isVisible());
					}
					VariableUtil.storeValue(context, action.getStringArg(3).getValue().trim(), value, true, locals);
					return true;
				}
				}
				return false;
			}
		});
	}

	private abstract static class ElementChange
	{
		/** false when the change needs no new drawing of the element */
		boolean redraw = true;

		abstract boolean apply(TaskElement e);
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
					if (ok[0] && change.redraw && e.hasDisplay())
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
