package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A scene: a named set of scene elements laid out in a width and height per orientation
 * (portrait and landscape), with a background, the window type it is shown in and the priority
 * its element tasks run at. The built-in dialog scenes (Lock, Menu, Variable Query, ...) also
 * turn their element events into actions here. Packed as "Scene" by createTab; the reading
 * constructor takes that back.
 */
public class DisplayConfig extends Entity implements TabFactory
{
	/**
	 * Key suffixes of the two orientations, in SceneOrientation order (also the old per-orientation
	 * geometry keys of the elements).
	 */
	public static final String[] ORIENTATION_SUFFIXES = { "Port", "Land" };

	private static final String TAG = "Scene";
	private static final String KEY_ELEMENT = "el";
	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_BACKGROUND = "bg";

	/**
	 * Scene names of the built-in dialogs' parts, as DialogFactory makes them.
	 */
	private static final String LOCK_DIGIT_PREFIX = "Digit";
	private static final String LOCK_CODE_TEXT = "CodeText";
	private static final String LOCK_ACCEPT = "AcceptButton";
	private static final String LOCK_CANCEL = "CancelButton";
	private static final String QUERY_TEXT = "TextEdit1";
	private static final String ACCEPT = "Accept";
	private static final String CANCEL = "Cancel";
	private static final String MENU = "Menu";
	private static final String POPUP_TEXT = "Text1";
	private static final String TASK_BUTTON_PREFIX = "Button";

	/**
	 * Local variables through which the shower of a built-in dialog scene gives what its answer
	 * is checked against or stored to.
	 */
	public static final String VAR_LOCK_CODE = "%code";
	public static final String VAR_QUERY_TARGET = "%var";
	public static final String VAR_KEY_NAME = "%key";

	/**
	 * Action codes the built-in dialogs answer with.
	 */
	private static final int CODE_DESTROY_SCENE = 49;
	private static final int CODE_ELEMENT_TEXT = 51;
	private static final int CODE_RUN_TASK = 130;
	private static final int CODE_SET_PASSPHRASE = 423;
	private static final int CODE_SET_VARIABLE = 547;

	/**
	 * What a test scene action can ask about a scene.
	 */
	public enum TestType
	{
		Status
	}

	/**
	 * Priority of the tasks the scene's elements run; -1 until the scene is shown by a task.
	 */
	public int priority = -1;

	private final List<TaskElement> elements = new ArrayList<TaskElement>();
	private final int[] widths = { -1, -1 };
	private final int[] heights = { -1, -1 };
	private SceneOrientation orientation = SceneOrientation.Port;

	/**
	 * A colour ("#AARRGGBB") or an image, as the scene actions give it; null for none.
	 */
	private String background = null;
	private SceneWindowType windowType = SceneWindowType.values()[0];
	private double scale = 1.0;
	private int currentElement = -1;
	private Activity host = null;

	public DisplayConfig()
	{
	}

	public DisplayConfig(ActionDataReader ad)
	{
		ad.checkTypeAndVersion(getTypeName(), getVersion());
		super.load(ad);

		for (SceneOrientation o : SceneOrientation.values())
		{
			widths[o.ordinal()] = ad.getInt(KEY_WIDTH + ORIENTATION_SUFFIXES[o.ordinal()], -1);
			heights[o.ordinal()] = ad.getInt(KEY_HEIGHT + ORIENTATION_SUFFIXES[o.ordinal()], -1);
		}
		background = ad.getString(KEY_BACKGROUND);

		// Elements are stored under el0, el1, ... in drawing order. One that does not unpack is
		// logged by fromPacked and left out.
		for (int i = 0; ad.has(ActionDataReader.argKey(KEY_ELEMENT, i)); i++)
		{
			TaskElement e = TaskElement.fromPacked(ad.readArg(ActionDataReader.argKey(KEY_ELEMENT, i)));
			if (e != null)
				addElement(e);
		}
	}

	public static String getTypeName()
	{
		return "Scene";
	}

	public static int getVersion()
	{
		return 1;
	}

	@Override
	public final ActionDataReader createTab(int flags)
	{
		ActionDataReader ad = new ActionDataReader(getTypeName(), getVersion());
		super.save(ad, flags);

		for (SceneOrientation o : SceneOrientation.values())
		{
			ad.putInt(KEY_WIDTH + ORIENTATION_SUFFIXES[o.ordinal()], widths[o.ordinal()]);
			ad.putInt(KEY_HEIGHT + ORIENTATION_SUFFIXES[o.ordinal()], heights[o.ordinal()]);
		}
		if (background != null)
			ad.putString(KEY_BACKGROUND, background);

		for (int i = 0; i < elements.size(); i++)
			ad.putChild(ActionDataReader.argKey(KEY_ELEMENT, i), elements.get(i).createTab(flags));

		return ad;
	}

	@Override
	public final EntityType getType()
	{
		return EntityType.Scene;
	}

	/**
	 * The tasks, icons and apps the elements refer to.
	 */
	@Override
	public final Set<TaskerRef> getLinkedItems(PackageManager pm)
	{
		Set<TaskerRef> refs = new HashSet<TaskerRef>();
		for (TaskElement e : elements)
			e.collectTasks(pm, refs);
		return refs;
	}

	/**
	 * Stores the scene in data under name, replacing a scene of that name, and writes data out.
	 * The store packs its scenes itself, so flags are only logged.
	 */
	public final void save(Context c, TaskerData data, String name, int flags)
	{
		setName(name);
		touchEditDate();
		data.putScene(this);
		data.markDirty();
		Logger.debug(TAG, "save: " + name + " flags " + flags);
	}

	/*          elements          */

	/**
	 * The element takes the scene's orientation and renders with the scene's display settings.
	 */
	public final void addElement(TaskElement e)
	{
		e.setCurrentOrientation(orientation);
		e.setDisplayConfig(this);
		elements.add(e);
	}

	/**
	 * Puts e in place of the element at index.
	 */
	public final void setElement(int index, TaskElement e)
	{
		e.setCurrentOrientation(orientation);
		e.setDisplayConfig(this);
		elements.set(index, e);
	}

	public final int getElementCount()
	{
		return elements.size();
	}

	public final TaskElement getElement(int index)
	{
		return elements.get(index);
	}

	/**
	 * The first element with that name, or null.
	 */
	public final TaskElement getElement(String name)
	{
		int i = indexOfElement(name);
		return (i == -1) ? null : elements.get(i);
	}

	public final int indexOfElement(String name)
	{
		for (int i = 0; i < elements.size(); i++)
			if (elements.get(i).getFirstName().equals(name))
				return i;
		return -1;
	}

	public final boolean hasElement(String name)
	{
		return indexOfElement(name) != -1;
	}

	/**
	 * Removes the first element with that name; false when there is none.
	 */
	public final boolean removeElement(String name)
	{
		int i = indexOfElement(name);
		if (i == -1)
			return false;
		elements.remove(i);
		if (currentElement >= elements.size())
			currentElement = -1;
		return true;
	}

	/**
	 * With detachViews the elements' views are also taken out of their parents; callers that
	 * empty the parent themselves pass false.
	 */
	public final void clearElements(boolean detachViews)
	{
		if (detachViews)
			for (TaskElement e : elements)
			{
				View v = e.getDisplay();
				if (v != null && v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);
			}
		elements.clear();
		currentElement = -1;
	}

	public final void setCurrentElement(int index)
	{
		currentElement = index;
	}

	/**
	 * The element last made current, or null.
	 */
	public final TaskElement getCurrentElement()
	{
		return (currentElement >= 0 && currentElement < elements.size()) ? elements.get(currentElement) : null;
	}

	/**
	 * Sets the text of a text-like element (text, text edit, button). Other elements are left
	 * alone with a warning.
	 */
	public final void setElementText(String name, String text)
	{
		TaskElement e = getElement(name);
		if (e instanceof BaseTextElement)
			((BaseTextElement) e).setText(text);
		else
			Logger.warn(TAG, getName() + ": setElementText: no text element " + name);
	}

	/**
	 * The display config the named element of this scene renders with: the scene itself.
	 */
	public final DisplayConfig getDisplayFor(String elementName)
	{
		return this;
	}

	/*          geometry          */

	public static SceneOrientation opposite(SceneOrientation o)
	{
		return (o == SceneOrientation.Port) ? SceneOrientation.Land : SceneOrientation.Port;
	}

	/**
	 * Makes o current for the scene and all its elements, so the setters and getters without an
	 * orientation act on it.
	 */
	public final void setOrientation(SceneOrientation o)
	{
		orientation = o;
		for (TaskElement e : elements)
			e.setCurrentOrientation(o);
	}

	public final SceneOrientation getOrientation()
	{
		return orientation;
	}

	/**
	 * The current orientation as Configuration.orientation gives it.
	 */
	public final int getOrientationValue()
	{
		return (orientation == SceneOrientation.Land) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Whether the scene has a size in o.
	 */
	public final boolean hasOrientation(SceneOrientation o)
	{
		return widths[o.ordinal()] > 0 && heights[o.ordinal()] > 0;
	}

	/**
	 * Gives o the opposite orientation's size, and each element without geometry in o the
	 * element's geometry of the opposite orientation. An orientation with a size keeps it.
	 */
	public final void enableOrientation(SceneOrientation o)
	{
		SceneOrientation from = opposite(o);
		if (!hasOrientation(o))
		{
			widths[o.ordinal()] = widths[from.ordinal()];
			heights[o.ordinal()] = heights[from.ordinal()];
		}
		for (TaskElement e : elements)
			if (!e.hasValidGeometry(o))
				e.copyGeometry(from, o);
	}

	/**
	 * Makes o current and moves or shrinks every element that sticks out of the scene's size in
	 * o back inside it.
	 */
	public final void resetOrientation(SceneOrientation o)
	{
		setOrientation(o);
		if (hasOrientation(o))
			for (TaskElement e : elements)
				e.fitInside(getWidth(), getHeight());
	}

	/**
	 * A scene with a size in the current orientation is shown at that size; one without takes
	 * the size of the window it is shown in.
	 */
	public final boolean isFixedSize()
	{
		return hasOrientation(orientation);
	}

	public final int getWidth()
	{
		return widths[orientation.ordinal()];
	}

	public final int getHeight()
	{
		return heights[orientation.ordinal()];
	}

	/**
	 * The size in o; an orientation without a size of its own has the other's.
	 */
	public final int getWidth(SceneOrientation o)
	{
		return hasOrientation(o) ? widths[o.ordinal()] : widths[opposite(o).ordinal()];
	}

	public final int getHeight(SceneOrientation o)
	{
		return hasOrientation(o) ? heights[o.ordinal()] : heights[opposite(o).ordinal()];
	}

	public final void setWidth(int w)
	{
		widths[orientation.ordinal()] = w;
	}

	public final void setHeight(int h)
	{
		heights[orientation.ordinal()] = h;
	}

	public final void setWidth(SceneOrientation o, int w)
	{
		widths[o.ordinal()] = w;
	}

	public final void setHeight(SceneOrientation o, int h)
	{
		heights[o.ordinal()] = h;
	}

	public final void setSize(int w, int h)
	{
		setWidth(w);
		setHeight(h);
	}

	/**
	 * Scales the shown positions and sizes of all elements, e.g. to fit the scene into the
	 * editor.
	 */
	public final void setScale(double scale)
	{
		this.scale = scale;
		for (TaskElement e : elements)
			e.setScale(scale);
	}

	public final double getScale()
	{
		return scale;
	}

	/**
	 * Pixels per dp for drawing the elements' backgrounds, at the scene's scale.
	 */
	public final float getOptions()
	{
		return PrefsHelper.getPixelWidth() * (float) scale;
	}

	/*          look          */

	/**
	 * An empty or null value leaves the background as it is.
	 */
	public final void setBackground(String bg)
	{
		if (!TextUtils.isEmpty(bg))
			background = bg;
	}

	public final void setBackgroundColour(int colour)
	{
		background = String.format("#%08X", colour);
	}

	public final String getBackground()
	{
		return background;
	}

	public final boolean hasBackground()
	{
		return background != null;
	}

	/*          window          */

	public final SceneWindowType getWindowType()
	{
		return windowType;
	}

	public final void setWindowType(SceneWindowType type)
	{
		windowType = type;
	}

	/**
	 * Overlays and dialogs are shown in a window of the scene's size over what is behind; the
	 * other types fill the screen.
	 */
	public static boolean isWindowed(SceneWindowType type)
	{
		switch (type)
		{
			case Overlay:
			case OverlayBlocking:
			case Dialog:
			case DialogBlurBehind:
			case DialogDimBehind:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Types that fill the screen have no use for a position on it.
	 */
	public static boolean hidesSizeArgs(SceneWindowType type)
	{
		return !isWindowed(type);
	}

	/**
	 * The screen orientation a scene window asks for (ActivityInfo.SCREEN_ORIENTATION_*): a
	 * window over another keeps the orientation of what is behind it, a full screen one follows
	 * the device.
	 */
	public static int windowOrientation(SceneWindowType type)
	{
		return isWindowed(type) ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	/**
	 * The window types, in SceneWindowType order, for the show scene action.
	 */
	public static String[] getShowAsNames(Resources res)
	{
		SceneWindowType[] types = SceneWindowType.values();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
			names[i] = types[i].name();
		return names;
	}

	/**
	 * The test types, in TestType order, for the test scene action.
	 */
	public static String[] getTestNames(Resources res)
	{
		TestType[] types = TestType.values();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
			names[i] = types[i].name();
		return names;
	}

	/*          run time          */

	/**
	 * Called once the scene is laid out in its activity.
	 */
	public final void onLayoutComplete(Activity activity)
	{
		host = activity;
		Logger.debug(TAG, getName() + ": laid out, " + getWidth() + "x" + getHeight());
	}

	/**
	 * The activity the scene was last laid out in, or null.
	 */
	public final Activity getHost()
	{
		return host;
	}

	/**
	 * A scene action (hide 48, destroy 49, ...) with this scene as its scene argument.
	 */
	public final TaskAction[] getActions(int code)
	{
		return new TaskAction[] { sceneAction(code, getName()) };
	}

	/**
	 * Whether an element with this handler shows the pressed state.
	 */
	public static boolean hasHandler(ElementEventListener handler)
	{
		return handler != null;
	}

	/**
	 * The name of the element an event came from (its %element_name), or null when the scene
	 * has no such element.
	 */
	public static String resolveTitle(DisplayConfig scene, ArrayList<StringPair> items)
	{
		String name = valueOf(items, "%element_name");
		return (name != null && scene.hasElement(name)) ? name : null;
	}

	/**
	 * Digits append to the code text; Accept closes the scene when the text is the code in the
	 * scene's %code and otherwise clears it for another try; Cancel closes the scene.
	 */
	public static TaskAction[] buildLockElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items)
	{
		String name = resolveTitle(scene, items);
		TaskAction[] result = null;
		if (name != null && event == ElementEvent.Click)
		{
			if (name.startsWith(LOCK_DIGIT_PREFIX))
				result = new TaskAction[] { textAction(scene, LOCK_CODE_TEXT, TextAppendMode.Append, name.substring(LOCK_DIGIT_PREFIX.length())) };
			else if (name.equals(LOCK_CANCEL))
				result = scene.getActions(CODE_DESTROY_SCENE);
			else if (name.equals(LOCK_ACCEPT))
			{
				String entered = elementText(scene, LOCK_CODE_TEXT);
				String code = scene.hasVariable(VAR_LOCK_CODE) ? scene.getVariable(VAR_LOCK_CODE) : null;
				if (code != null && code.equals(entered))
					result = scene.getActions(CODE_DESTROY_SCENE);
				else
					result = new TaskAction[] { textAction(scene, LOCK_CODE_TEXT, TextAppendMode.ReplaceExisting, "") };
			}
		}
		return result;
	}

	/**
	 * A tap on a menu item runs the item's actions, then closes the menu.
	 */
	public static TaskAction[] buildMenuElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items, TaskAction[] actions)
	{
		String name = resolveTitle(scene, items);
		TaskAction[] result = null;
		if (MENU.equals(name) && event == ElementEvent.ItemClick)
		{
			List<TaskAction> list = new ArrayList<TaskAction>();
			if (actions != null)
				for (TaskAction a : actions)
					list.add(a);
			list.add(sceneAction(CODE_DESTROY_SCENE, scene.getName()));
			result = list.toArray(new TaskAction[list.size()]);
		}
		return result;
	}

	/**
	 * Accept stores the typed text in the variable named by the scene's %var and closes the
	 * scene; Cancel closes it.
	 */
	public static TaskAction[] buildVariableQueryElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items)
	{
		return buildAcceptElements(scene, event, items, VAR_QUERY_TARGET, CODE_SET_VARIABLE);
	}

	/**
	 * Accept sets the passphrase of the key named by the scene's %key to the typed text and
	 * closes the scene; Cancel closes it.
	 */
	public static TaskAction[] buildEnterKeyElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items)
	{
		return buildAcceptElements(scene, event, items, VAR_KEY_NAME, CODE_SET_PASSPHRASE);
	}

	/**
	 * Accept runs action code with arg 0 the value of the scene variable targetVar (when set) and
	 * arg 1 the typed text, then closes the scene; Cancel closes it.
	 */
	private static TaskAction[] buildAcceptElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items, String targetVar, int code)
	{
		String name = resolveTitle(scene, items);
		TaskAction[] result = null;
		if (name != null && event == ElementEvent.Click)
		{
			if (name.equals(ACCEPT))
			{
				List<TaskAction> list = new ArrayList<TaskAction>();
				if (scene.hasVariable(targetVar))
				{
					TaskAction set = new TaskAction(code);
					set.setArgString(0, scene.getVariable(targetVar));
					set.setArgString(1, elementText(scene, QUERY_TEXT));
					list.add(set);
				}
				list.add(sceneAction(CODE_DESTROY_SCENE, scene.getName()));
				result = list.toArray(new TaskAction[list.size()]);
			}
			else if (name.equals(CANCEL))
				result = scene.getActions(CODE_DESTROY_SCENE);
		}
		return result;
	}

	/**
	 * A task button runs the task whose name it shows, then closes the scene.
	 */
	public static TaskAction[] buildPopupTaskButtons(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items)
	{
		String name = resolveTitle(scene, items);
		TaskAction[] result = null;
		if (name != null && event == ElementEvent.Click && name.startsWith(TASK_BUTTON_PREFIX))
		{
			TaskAction run = new TaskAction(CODE_RUN_TASK);
			run.setArgString(0, elementText(scene, name));
			result = new TaskAction[] { run, sceneAction(CODE_DESTROY_SCENE, scene.getName()) };
		}
		return result;
	}

	/**
	 * A tap on the popup's text closes it.
	 */
	public static TaskAction[] buildPopupElements(DisplayConfig scene, ElementEvent event, ArrayList<StringPair> items)
	{
		String name = resolveTitle(scene, items);
		return (POPUP_TEXT.equals(name) && event == ElementEvent.Click) ? scene.getActions(CODE_DESTROY_SCENE) : null;
	}

	private static String valueOf(List<StringPair> items, String key)
	{
		if (items != null)
			for (StringPair p : items)
				if (key.equals(p.key))
					return p.value;
		return null;
	}

	private static String elementText(DisplayConfig scene, String name)
	{
		TaskElement e = scene.getElement(name);
		return (e instanceof BaseTextElement) ? ((BaseTextElement) e).getText2() : "";
	}

	private static TaskAction sceneAction(int code, String sceneName)
	{
		TaskAction a = new TaskAction(code);
		a.setArgString(0, sceneName);
		return a;
	}

	private static TaskAction textAction(DisplayConfig scene, String element, TextAppendMode mode, String text)
	{
		TaskAction a = new TaskAction(CODE_ELEMENT_TEXT);
		a.setArgString(0, scene.getName());
		a.setArgString(1, element);
		a.setArgInt(2, mode.ordinal());
		a.setArgString(3, text);
		return a;
	}
}
