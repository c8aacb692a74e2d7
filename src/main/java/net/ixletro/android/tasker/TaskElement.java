/*
 * Defines the shared base of scene elements: it holds each element's geometry per orientation, the
 * task id and optional filter for each event, and a positional list of typed arguments, and it
 * drives the Android views that show the element. Packed data enters through fromPacked or the
 * ActionDataReader constructor and leaves through saveTo. Views come from initDisplay (via the
 * subclass createView), are sized by updateDisplayGeometry, added by attachTo and wired by
 * attachHandler, which leads to bindHandler. User events reach the listener through fireEvent
 * along with the task id and named parameters. The orientation field picks which geometry slot the
 * plain getters and setters use, and scale converts between stored and shown sizes, so both must
 * be set before geometry is read or written.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the events, the parameter spec, the views and the packing. Every per-event
 * array here is indexed in the order getEvents returns, so that order must stay the same for the
 * life of an instance.
 */
public abstract class TaskElement implements ArgSource
{
	private ElementType type;
	/**
	 * Arguments by position, as laid out by getParamSet. Position 0 is the element name, read by
	 * getNameAt(0) and written by setName.
	 */
	private   List         contents = new ArrayList();

	/**
	 * Geometry is stored divided by scale (see sc) and is read back multiplied by it (see
	 * scaleDp). Index 0 and 1 are the orientation slots. padding keeps the view's own padding
	 * captured when the view was created.
	 */
	private int
		// padding  0-3 l,r,t,b
		padding[] = new int[4],

		// position  0-1 p,l
		xPositions[] = new int[SceneOrientation.values().length],
		yPositions[] = new int[2],

		// size
		widths  [] = new int[2],
		heights [] = new int[2];
	/**
	 * When non-null, this wraps display and takes its place as the top view for layout, background
	 * and attachTo.
	 */
	protected   ScrollView       scrollView = null;
	private MyRelativeLayout frameLayout = null;
	private View display;

	/**
	 * These are two separate bit sets: flags is packed by saveTo, stateFlags lives only at run
	 * time. The same bit value can mean different things in each; for example 0x0004 is visibility
	 * in flags but update-needed in stateFlags.
	 */
	private   int flags = 0, stateFlags = 0;
	/**
	 * Parallel to getEvents(): -1 means no task and -936 is the placeholder. The array is rebuilt
	 * by initArrays.
	 */
	private   int taskIds[];
	private ElementEventListener        handler = null;
	/**
	 * Multiplier between stored geometry and shown pixels. For example, with 2.0, setX(100) stores
	 * 50 and getX returns 100.
	 */
	private double scale = 1.0;
	/**
	 * Stays null until it is unpacked, set by setBackgroundStyle, or created lazily by
	 * getBackground. While null, hasBackground is false and no background is drawn or packed.
	 */
	private RectElement background = null;
	private EventFilter filters[];
	private SceneOrientation orientation = SceneOrientation.Port;
	protected DisplayConfig displayConfig = null;

	// type name string ids
	private static final int
		stringIds[] = { 358, 971, 807, 745 };

	/**
	 * Indexed by ElementEvent ordinal, so the rows must follow that enum's order. getEventParams
	 * adds these after the common ones.
	 */
	private static final String
		eventParams[][] = { new String[] {},
		                    new String[] {},
		                    new String[] { "%old_val", "%new_val" },
							new String[] { "%url" },
							new String[] { "%url" },
							new String[] { "%stroke_len", "%stroke_dir" },
		                    new String[] { "%coord", "%label" },
		                    new String[] { "%coord", "%label" },
		                    new String[] { "%tap_index", "%tap_label", "%select_indices", "%select_labels" },
		                    new String[] { "%tap_index", "%tap_label", "%select_indices", "%select_labels" }
							};
	/**
	 * fireEvent fills in three of these itself. %scene_name is not added in this class.
	 */
	private static final String
		commonParams[] = { "%scene_name", // for all events
		                   "%element_name",
		                   "%element_type",
		                   "%event_type"
			               };

	// events which count as handlers in hasEventHandlers()
	public static final ElementEvent ElementEvents[] =
	{
		ElementEvent.Click,
		ElementEvent.LongClick,
		ElementEvent.ValueSelected,
		ElementEvent.LinkClick,
		ElementEvent.Stroke,
		ElementEvent.MapClick,
		ElementEvent.MapLongClick,
		ElementEvent.ItemClick,
		ElementEvent.ItemLongClick
	};

	/**
	 * Each of these tables is indexed by ElementType ordinal, so adding or reordering a type means
	 * changing every table in step. typeFromName also maps a row index back to a type.
	 */
	private static final int
		// per element type: icon
		iconIds[] = new int[]
	{
		android.R.drawable.alert_light_frame,
		R.drawable.zzz_icon_image_small,
		R.drawable.timepicker_input_normal,
		R.drawable.timepicker_input_selected,
		R.drawable.zzz_brush_small,
		R.drawable.contextloc,
		R.drawable.macro_handle_menu,
		R.drawable.zzz_icon_shapes_small,
		R.drawable.zzz_icon_shapes_small,
		R.drawable.zzx_icon_minus_small,
		R.drawable.zzz_web
	},

	// per element type: name string ids
		nameIds[] = new int[]
	{
		375, 497, 299, 714, 658, 873, 642, 323, 1373, 1685, 693
	},

	// per element type: field ids, searched by typesForFlags
	fieldIds[][] = new int[][]
	{
		{ 57, 58, 65, 195, 51, 54, 71 },
		{ 57, 58, 65, 195, 66, 56, 55 },
		{ 57, 58, 65, 195, 51, 54, 71, 55, 56 },
		{ 57, 58, 65, 195, 51, 54, 71, 55, 56 },
		{ 57, 58, 65, 195 },
		{ 57, 58, 65, 195, 50, 60, 63, 64 },
		{ 57, 58, 65, 195, 56, 55 },
		{ 57, 58, 65, 195, 55, 56 },
		{ 57, 58, 65, 195, 55, 56 },
		{ 57, 58, 65, 195, 50 },
		{ 57, 58, 65, 195, 53 }
	};

	/**
	 * stateEnabled, stateEditing, stateUpdateNeeded and stateHiddenFlag are bits in stateFlags.
	 * flagFixed is the visibility bit in flags.
	 */
	private static final int stateEnabled = 0x0002;
	private static final int flagFixed   = 0x0004;
    private static final int stateEditing   = 0x0001;
    public static final int stateUpdateNeeded = 0x0004;
	public static final int stateHiddenFlag = 0x0008;

	protected abstract ElementSpec getParamSet		(		);
	/**
	 * Returns the shared static row itself, so any change a caller makes to it affects every
	 * element of that type.
	 */
	public  static int[]       getFieldIds	(ElementType type) { return fieldIds[type.ordinal()]; }
	public  static final String      getDisplayName (Resources r, ElementType  type        ) { return ResourceUtils.getString(r, nameIds [type.ordinal()], new Object[0]); }
	public  static int         getIconId	  (ElementType  type        ) { return iconIds [type.ordinal()]; }

	abstract public String[] getParamOptions	(Resources r, int param );

	/**
	 * Builds a blank element. initArrays must run before the fills because it allocates taskIds.
	 * The fills mark every slot as unset, and setVisible(true) makes new elements visible.
	 * getEvents and getParamSet are called here before any subclass constructor body runs, so
	 * their implementations must not depend on subclass instance fields.
	 */
	public TaskElement(ElementType type)
	{
		this.type = type;

		initArrays();

		Arrays.fill(taskIds, -1);
		Arrays.fill(xPositions,     -1);
		Arrays.fill(yPositions,     -1);
		Arrays.fill(widths,  -1);
		Arrays.fill(heights, -1);
		setVisible (true);

		// initArgs adds the default argument for each position into the emptied list.
		contents.clear();
		getParamSet().initArgs(contents);
	}

    /**
     * Unpacks an element. Unlike the blank constructor, geometry arrays not read from ad keep the
     * array default of 0 rather than -1.
     */
    public TaskElement(ElementType type, ActionDataReader ad, String extraPrefix, int ver)
	{
		ad.checkTypeAndVersion(extraPrefix, ver);
		this.type = type;

        // try the single geom string
        String geom = ad.getString("geom");
        // Without the combined key, it reads four separate keys per orientation, each suffixed
        // with that orientation's suffix. A missing key gives -1.
        if (geom == null)
        {
            // try separate strings
            for (int i=0; i<2; i++)
            {
                String d = DisplayConfig.ORIENTATION_SUFFIXES[i];
                xPositions[i] = ad.getInt("x"      + d,  -1);
                yPositions[i] = ad.getInt("y"      + d,  -1);
                widths[i]     = ad.getInt("width"  + d,  -1);
                heights[i]    = ad.getInt("height" + d,  -1);
            }
        }
        else
        {
            String bits[] = geom.split(",");
            // It needs exactly eight comma-separated parts: x, y, width and height for slot 0,
            // then for slot 1, the same order saveTo writes. Any other count only logs and leaves
            // the values at 0. A non-numeric part makes parseInt throw NumberFormatException.
            if (bits.length == 8)
            {
                xPositions[0] = Integer.parseInt(bits[0]);
                yPositions[0] = Integer.parseInt(bits[1]);
                widths[0] = Integer.parseInt(bits[2]);
                heights[0] = Integer.parseInt(bits[3]);
                xPositions[1] = Integer.parseInt(bits[4]);
                yPositions[1] = Integer.parseInt(bits[5]);
                widths[1] = Integer.parseInt(bits[6]);
                heights[1] = Integer.parseInt(bits[7]);
            }
            else
                Logger.warn("SE", "unpack: bad geom: " + geom);
        }
 
		// An element packed with no flags key loads with every bit clear, so isVisible is false
		// for it.
		flags = ad.getInt("flags", 0);

		// This runs after geometry but before the event loop, which fills every slot of the new
		// taskIds and filters.
		initArrays();

		ElementEvent
			elementEvents[] = getEvents();

		// optional background
		if (ad.has("background"))
			background = new RectElement(ad.readArg("background"));

		// events
		for (int ei=0; ei < elementEvents.length; ei++)
		{
			// try preferred case-sensitive key first
			String eventName = elementEvents[ei].toString();
			// It tries the mixed-case key first and falls back to the lower-case form, which is
			// the form saveTo writes. Either missing gives -1.
			String keyName = eventName + "Task";
			if (!ad.has(keyName))
				keyName = eventName.toLowerCase() + "Task";

			taskIds[ei] = ad.getInt(keyName, -1);

			// Filters are keyed by event index, not name. Only the two listed classes are
			// understood. Any other class logs an error and leaves the slot null, which getFilter
			// then treats as the default.
			String filterName = ActionDataReader.argKey("filter", ei);
			EventFilter f = null;
			if (ad.has(filterName))
			{
				ActionDataReader fd = ad.readArg(filterName);
				if (fd.getClassName().equals("LinkClickFilter"))
					f = new LinkClickFilter(fd);
				else if (fd.getClassName().equals("StrokeFilter"))
					f = new StrokeFilter(fd);
				else
					Logger.error("SEEF", "fromPackedObject: unknown event class");
			}
			filters[ei] = f;
		}

		// Reads each argument in spec order into contents. Data older than version 2 substitutes
		// converted readers for some positions.
		for (int ci=0; ci < getParamSet().getArgCount(); ci++)
		{
			// older versions: some params need converting
			ActionDataReader legacy = null;
			// The substitution happens for TEXT at position 6 and for WEB at positions 1 and 2.
			// For WEB, position 1 becomes the Uri source mode and position 2 takes what was stored
			// as argument 1. For every other position the normal key for that index is read.
			if (ad.getVersion() < 2)
				if (this.type == ElementType.TEXT)
				{
					if (ci == 6)
					{
						// text mode from the old default flag
						IntArg mode = new IntArg();
						mode.setValue(new BoolArg(null).getValue() ? TextLayoutMode.Scroll.ordinal() : TextLayoutMode.None.ordinal());
						legacy = mode.createTab(0);
					}
				}
				else if (this.type == ElementType.WEB)
				{
					if (ci == 1)
					{
						// web source mode defaults to Uri
						legacy = new IntArg(WebSourceMode.Uri.ordinal()).createTab(0);
					}
					else if (ci == 2)
					{
						// old arg 1 moves to arg 2
						legacy = ad.readArg(ActionDataReader.argKey("arg", 1));
					}
				}

			// A legacy reader stands in for the stored argument at the same index, so the param
			// set's readArg sees one uniform input.
			ActionDataReader cad = (legacy != null) ? legacy : ad.readArg(ActionDataReader.argKey("arg", ci));
			getParamSet().readArg(ci, cad, contents);
		}
	}

	/**
	 * Makes a blank element of the given type. Any type not handled by the switch gives null, so
	 * callers must check.
	 */
	public static TaskElement create(Context c, ElementType type)
	{
		TaskElement element;
		switch (type)
		{
			case BUTTON:
				element = new ButtonElement();
				break;
			case LIST:
				element = new ListElement(c, ListStyle.Standard);
				break;
			case MAP:
				element = new MapElement();
				break;
			case TEXTEDIT:
				element = new EditTextElement();
				break;
			case RECT:
				element = new RectElement();
				break;
			case OVAL:
				element = new OvalElement();
				break;
			case IMAGE:
				element = new IconElement();
				break;
			case TEXT:
				element = new TextElement();
				break;
			case DOODLE:
				element = new DoodleElement();
				break;
			case SLIDER:
				element = new SliderElement();
				break;
			case WEB:
				element = new WebElement();
				break;
			default:
				element = null;
				break;
		}
		return element;
	}

	/**
	 * Picks the subclass from the packed class name, not from an ElementType. An unknown name is
	 * logged and gives null.
	 */
	public static TaskElement fromPacked(ActionDataReader ad)
	{
		TaskElement element;
		if (ad.getClassName().equals("ButtonElement"))
			element = new ButtonElement(ad);
		else if (ad.getClassName().equals("SceneElement"))
			element = new MapElement(ad);
		else if (ad.getClassName().equals("EditTextElement"))
			element = new EditTextElement(ad);
		else if (ad.getClassName().equals("RectElement"))
			element = new RectElement(ad);
		else if (ad.getClassName().equals("OvalElement"))
			element = new OvalElement(ad);
		else if (ad.getClassName().equals("ImageElement"))
			element = new IconElement(ad);
		else if (ad.getClassName().equals("TextElement"))
			element = new TextElement(ad);
		else if (ad.getClassName().equals("DoodleElement"))
			element = new DoodleElement(ad);
		else if (ad.getClassName().equals("SliderElement"))
			element = new SliderElement(ad);
		else if (ad.getClassName().equals("WebElement"))
			element = new WebElement(ad);
		else if (ad.getClassName().equals("ListElement"))
			element = new ListElement(ad);
		else
		{
			Logger.error("SE", "unknown element class: " + ad.getClassName());
			element = null;
		}
		return element;
	}

	/**
	 * Sizes both per-event arrays to the current event count. Any earlier contents are dropped, so
	 * this must run before task ids or filters are read or set.
	 */
	private void initArrays()
	{
		int nEvents = getEvents().length;
		taskIds = new int[nEvents];
		filters = new EventFilter[nEvents];
	}

	/**
	 * An event counts as active when a task is set and it is not the placeholder. Active events
	 * are what descriptions, reference collection, search and cloning look at.
	 */
	private boolean isEventActive(int ei)
	{
		ElementEvent ee = getEvents()[ei];
		// -936 is the placeholder set by setTaskPlaceholder
		return isEventSet(ee) && getTaskId(ee) != -936;
	}

	/**
	 * This is the reverse of scaleDp. The cast truncates, so for example with scale 2.0, sc(101)
	 * stores 50 and reads back as 100.
	 */
	private int sc(int x) { return (int) (x / scale); }

	/**
	 * Posts to the view's own queue, so the refresh runs on the thread that owns the view. Without
	 * a view it does nothing.
	 */
	public final void refreshLater()
	{
		if (hasDisplay())
			getView().post(new ElementRefreshRunnable(this));
	}

	/**
	 * A touch listener is installed only when the filters include Stroke. handledClick is passed
	 * through to the listener so it can tell whether click listeners are also attached.
	 */
	protected final void setStrokeHandler(View d, ElementEventFilters f, ElementEventListener h, boolean handledClick)
	{
        if (d == null)
		    Logger.error("SE", "setStrokeHandler: null display, type " + type);
        else if (f.hasFilter(ElementEvent.Stroke))
            d.setOnTouchListener(
                    new ElementDragTouchListener(
                            this, handledClick, f, h));
	}

    /**
     * Returns true if either a click or a long-click listener was installed. When there is no
     * long-click filter, the view is explicitly made not long-clickable so long presses do
     * nothing.
     */
    protected final boolean setClickHandler(View d, ElementEventFilters f, ElementEventListener h)
    {
    	boolean handled = false;
    	if (d == null)
    		Logger.error("SE", "setClickHandler: null display, type " + type);
    	else
    	{
            if (f.hasFilter(ElementEvent.Click))
            {
                d.setOnClickListener(new ElementClickListener(this, d, h));
                handled = true;
            }

            if (f.hasFilter(ElementEvent.LongClick))
            {
                d.setOnLongClickListener(new ElementLongClickListener(this, h));
                handled = true;
            }
            else
                d.setLongClickable(false);
        }
		return handled;
    }

	/**
	 * Lists the variable names for an event: first the four common ones, then that event's own.
	 * Click gives just the four, while ValueSelected adds %old_val and %new_val.
	 */
	public static List getEventParams(ElementEvent event)
	{
		List ret = new ArrayList();

		for (String s : commonParams)
			ret.add(s);

		for (String s : eventParams[event.ordinal()])
			ret.add(s);

		return ret;
	}

	public final List getEventParamsFor(int index)
	{
		return getEventParams(getEvents()[index]);
	}

	/**
	 * Matches a shown, localized type name against each entry in nameIds. Returns null when none
	 * match, so the result depends on the current resources' language.
	 */
	public static final ElementType typeFromName(Resources r, String en)
	{
		ElementType et = null;
		for (int x=0; x < nameIds.length; x++)
			if (ResourceUtils.getString(r, nameIds[x], new Object[0]).equals(en))
			{
				et = ElementType.values()[x];
				break;
			}
		return et;
	}

	public static String[] getTypeNames(Resources r) { return ResourceUtils.getStrings(r, stringIds); }

    private static boolean isShape(ElementType et)
    {
        return (et == ElementType.OVAL || et == ElementType.RECT);
    }

    public static boolean hasText(ElementType type)
    {
        return type == ElementType.TEXT || type == ElementType.TEXTEDIT || type == ElementType.BUTTON;
    }

    public static boolean supportsBackground(ElementType type)
    {
        return !isShape(type) && type != ElementType.IMAGE;
    }

	/**
	 * Collects every type whose field-id row contains the given value. A value in no row gives an
	 * empty set.
	 */
	public static Set typesForFlags(int flags)
	{
		Set<ElementType> ret = new HashSet<>();

		for (ElementType type : ElementType.values())
			if (TaskerUtils.indexOfInt(flags, getFieldIds(type)) != -1)
				ret.add(type);

		return ret;
	}

	/**
	 * The view is sized to the shown width and height and placed with left and top margins equal
	 * to the shown x and y. This assumes the parent is a RelativeLayout.
	 */
	private void applyLayout(View layoutView)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
		params.setMargins(getX(), getY(), 0, 0);
		layoutView.setLayoutParams(params);
	}

	/**
	 * The frame, when present, gets the same size and position as the element, so it sits exactly
	 * over it.
	 */
	protected final void updateDisplayGeometry()
	{
		if (hasFrame())
			applyLayout(frameLayout);

		// With a scroll view, the wrapper carries the layout and display fills it. Otherwise
		// display itself is placed, and the method stops before padding if there is no view.
		if (scrollView != null)
			applyLayout(scrollView);
		else
		{
			if (!hasDisplay())
			{
				Logger.warn("SE", "udg: no display");
				return;
			}
			applyLayout(display);
		}

		// Padding depends on type. A slider gets side room only when it shows its value. A button
		// keeps 8 scaled side units. Text gets 6 units plus any background stroke. Other types
		// with a background are inset by the stroke width, so content does not cover it.
		int left, top, right, bottom;
		if (type == ElementType.SLIDER)
		{
			left = right = ((SliderElement) this).showsValue() ? TaskerUtils.scaleToDensity(25) : 0;
			top = bottom = 0;
		}
		else if (type == ElementType.BUTTON)
		{
			left = right = scaleDp(8);
			// keep the view's own extra bottom padding
			if (padding[2] < padding[3])
			{
				// For example, a captured top padding of 4 and bottom of 10 gives top 0 and bottom
				// 6. When top is not less than bottom, both sides get the side padding.
				top = 0;
				bottom = padding[3] - padding[2];
			}
			else
				top = bottom = left;
		}
		else if (type == ElementType.TEXT)
			left = top = right = bottom = scaleDp(hasBackground() ? TaskerUtils.scaleToDensity(getBackground().getStyle().getStrokeWidth()) + 6 : 6);
		else if (hasBackground())
			left = top = right = bottom = TaskerUtils.scaleToDensity(getBackground().getStyle().getStrokeWidth());
		else
			left = top = right = bottom = 0;

		// This replaces whatever padding the view had. The original values survive only in the
		// padding array captured by initDisplay.
		display.setPadding(left, top, right, bottom);

		// The list is told to recompute its columns after its size changes.
		if (isType(ElementType.LIST))
			((ListElement) this).updateDisplayColumns("udg");
	}

	/**
	 * Requires display to be non-null, because setBlocked calls methods on the view directly.
	 */
	public final void setLocked(boolean locked) { setBlocked(display, locked); }

	/**
	 * Turns off clicks, long clicks and both kinds of focus together, so a blocked view cannot
	 * take input at all.
	 */
	public static void setBlocked(View v, boolean blocked)
	{
		v.setClickable(!blocked);
		v.setLongClickable(!blocked);
		v.setFocusable(!blocked);
		v.setFocusableInTouchMode(!blocked);
	}

	/**
	 * Map and text-edit elements report that they cannot be blocked.
	 */
	public final boolean isBlockable()
	{
		return type != ElementType.MAP && type != ElementType.TEXTEDIT;
	}

	/**
	 * Only sets bits and never clears them. Clearing goes through the specific setters.
	 */
	protected final void setStateFlags(int newFlags) { stateFlags |= newFlags; }
	/**
	 * This bit is what isUpdateNeeded reads and what updateContent shows as a warning badge on the
	 * frame.
	 */
	private void    setPending(boolean p)
	{
		if (p)
			stateFlags |= stateUpdateNeeded;
		else
			stateFlags &= ~stateUpdateNeeded;
	}

	protected final boolean isSkipFlagSet(int f)                         { return (stateFlags & stateHiddenFlag) > 0; }

	protected final void clearSkipFlag(int f)                         { stateFlags &= ~stateHiddenFlag; }

	protected boolean needsScrollView() { return false; }

	protected boolean isSelectable() { return false; }

    /**
     * True means initDisplay should build a new view. That happens when there is none, when a text
     * or button element is asked with vh bit 2, or whenever vh bit 8 is set.
     */
    private boolean shouldSkip(View d, int vh)
    {
        return d == null || ((isType(ElementType.TEXT) || isType(ElementType.BUTTON)) && (vh & 2) > 0 || (vh & 8) > 0);
    }

    /**
     * Builds or reuses the display view, then adds a scroll wrapper and a frame as vh asks. The
     * scroll and frame steps each happen at most once while their field stays set.
     */
    protected final void initDisplay(Context c, int vh)
    {
		if (shouldSkip(display, vh))
        {
    		display = createView(c, vh);

            if (display != null)
            {
                // The view's own padding is captured here, right after creation, because
                // updateDisplayGeometry later overwrites it and the button case reads these
                // values.
                padding[0] = display.getPaddingLeft();
                padding[1] = display.getPaddingRight();
                padding[2] = display.getPaddingTop();
                padding[3] = display.getPaddingBottom();
            }
        }

		// layout container for scrolling if needed
		boolean addScroll = needsScrollView() && (vh & 2) == 0;
		// A scroll view is added only for subclasses that ask for one and only when vh bit 2 is
		// clear. getView() must already return the view, or addView gets null.
		if (addScroll && scrollView == null)
		{
			scrollView = new ScrollView(c);
			scrollView.setFillViewport(true);
			scrollView.addView(getView(),
							new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
		}

		// frame panel around the element
		if ((vh & 4) > 0 && shouldSkip(frameLayout, vh))
		{
			// The frame starts at wrap-content size. updateDisplayGeometry later gives it the
			// element's own bounds.
			frameLayout = new MyRelativeLayout(c);
			RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(
					    RelativeLayout.LayoutParams.WRAP_CONTENT,
					    RelativeLayout.LayoutParams.WRAP_CONTENT);
			frameLayout.setLayoutParams(params);

			frameLayout.setFrame(true);
			frameLayout.setFrameWidth(6);
			frameLayout.setFrameStyle(FrameStyle.ShortSquareDots);
		}
    }

    public abstract View createView(Context c, int vh);

    public void onMessage(String sender, String msg)
	{
		// default implementation does nothing
		// override to handle
	}

	/**
	 * The top view is added first and the frame second, so the frame draws above the element in
	 * the parent.
	 */
	public final void attachTo(ViewGroup parent)
	{
		parent.addView(getTopView());
		if (hasFrame())
			parent.addView(frameLayout);
	}

	private View getTopView() { return (scrollView != null) ? scrollView : getView(); }

	public final View     getDisplay() { return display; }
	/**
	 * This tests the subclass's getView(), which may differ from the display field.
	 */
	public final boolean  hasDisplay() { return getView() != null; }

	public final double getScale() { return scale; }
	/**
	 * Multiplies the shown bounds by each factor and truncates. For example, x 100 with sx 1.5
	 * gives 150, stored through sc.
	 */
	public final void scaleBounds(double sx, double sy)
	{
		setX((int) (getX() * sx)); setY((int) (getY() * sy));
		setWidth((int) (getWidth() * sx)); setHeight((int) (getHeight() * sy));
	}

	public void setScale(double scale)
	{
		this.scale = scale;
	}

	public String getExtraText(Resources r) { return null; }

	public abstract TaskElement copy(boolean blank);

	/**
	 * With no stored filter, returns a new default for that event. That default can itself be
	 * null; hasDefaultFilter reports which case applies.
	 */
	public final EventFilter getFilter(int index)
	{
		return (filters[index] == null) ?
				EventFilter.createFilter(getEvents()[index]) :
				filters[index];
	}

	public final boolean hasFilter(int index)
	{
		return  filters[index] != null;
	}

	public final boolean hasDefaultFilter(int index)
	{
		return EventFilter.createFilter(getEvents()[index]) != null;
	}

	public final void setFilterAt(int index, EventFilter f)
	{
		filters[index] = f;
	}

	/**
	 * Bit 0x0002 of flags is packed by saveTo. It is separate from the visibility bit read by
	 * isVisible.
	 */
	public final void setInvisible(boolean invisible) { if (invisible) flags |= 0x0002; else flags &= ~0x0002; }
	public final boolean isInvisible() { return (flags & 0x0002) > 0; }

	/**
	 * Bit 0x0008 of flags is shown as a star badge on the frame by updateContent.
	 */
	public final void setHiddenFlag   (boolean hidden ) { if (hidden ) flags |=  0x0008; else flags &= ~0x0008; }
	public final boolean isHiddenFlag   (         ) { return (flags & 0x0008) > 0 ; }

	/**
	 * setEnabledState, isPinned and toggleCollapsed all share the stateEnabled bit, so toggling
	 * flips whatever setEnabledState last wrote.
	 */
	public final void setEnabledState          (boolean s    ) { if (s) stateFlags |= stateEnabled; else stateFlags &= ~stateEnabled; }
	public final boolean isPinned               (              )  { return (stateFlags & stateEnabled) > 0; }
	public final void toggleCollapsed() { setEnabledState(!isPinned()); }

	public final boolean isEditing() { return (stateFlags & stateEditing) > 0; }

	/**
	 * It does nothing when there is no frame. invalidate makes the new colour draw.
	 */
	public final void   setFrameColour (int color) { if (frameLayout != null) { frameLayout.setFrameColour(color); frameLayout.invalidate(); }}

	protected final void    setFrameLayout (ViewGroup g) { frameLayout = (MyRelativeLayout) g; }
	protected   abstract void dispatchEvent(Context c, String taskData, String varSetName, int taskOrigin);
    protected   void onDisplayChanged() {}

	/**
	 * Runs the load on the view's queue rather than on the caller's thread. Without a view the
	 * event is dropped.
	 */
	public final void postEvent(Context c, String xmlBase, String dataName, Bundle tap)
	{
		if (hasDisplay())
		{
			View d = getView();

			// run on main thread - protect caller
			Runnable ra = new ElementLoadRunnable(this, c, xmlBase, dataName, tap);

			d.post(ra);
		}
	}

	/**
	 * Updates in this order: visibility, then background, then frame badges, then the subclass
	 * dispatch. Nothing happens at all without a display.
	 */
	public final void updateContent(Context c, TaskerData data, String taskData, String varSetName, int taskOrigin)
	{
		if (display == null)
			Logger.warn("SE", "udc: no display");
		else
		{
			// A hidden element uses GONE, so it takes no space in layout.
			display.setVisibility(isVisible() ? View.VISIBLE : View.GONE);

			if (hasBackground())
			{
				View v = getTopView();
				// The background is rendered at the shown size onto the top view. displayConfig
				// must be set when a background exists, because its options are read here.
				Bitmap bitmap = getBackground().getStyle().render(v.getContext(), getWidth(), getHeight(), displayConfig.getOptions());
				if (bitmap != null)
				{
					v.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// The bitmap is also cached under the element name plus a fixed suffix, in the
					// space given by taskData and varSetName.
					ImageCache.store(taskData, varSetName, getNameAt(0) + "-udc-back", bitmap);
				}
			}

			// The warning badge appears only while an update is needed, and the star only while
			// the hidden flag is set. updateImageView adds or removes each one.
			if (hasFrame())
			{
				updateImageView(c, R.drawable.zzz_warning, 13, -1, isUpdateNeeded());
				updateImageView(c, android.R.drawable.star_big_on, 11, 10, isHiddenFlag());
			}

			dispatchEvent(c, taskData, varSetName, taskOrigin);
		}
	}

	/**
	 * Recomputes the update-needed bit from scratch. It is set if any collected reference is
	 * missing, or else if any set task exists in data and reports a problem.
	 */
	public final void checkReferences(PackageManager pm, TaskerData data)
	{
		setPending(false);

		for (TaskerRef ref : (Set<TaskerRef>) collectTasks(pm, (Set) null))
		{
			if (!ref.exists(pm, data))
			{
				setPending(true);
				break;
			}
		}

		// The task check runs only when every reference was found, and it stops at the first
		// problem.
		if (!isUpdateNeeded())
		{
			for (int ei=0; ei < getEvents().length; ei++)
			{
				if (isTaskSet(ei))
				{
					int taskID = taskIds[ei];
					if (data.hasId(taskID) && data.getById(taskID).hasProblem((Context) null))
					{
						setPending(true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Blocks the calling thread until a view exists or timeoutMs passes. Each wait lasts at most
	 * pollMs and ends early on notify on this object. Interruptions are logged and the loop goes
	 * on.
	 */
	public final void waitForDisplay(long timeoutMs, long pollMs)
	{
		if (!hasDisplay())
		{
			long endTime = System.currentTimeMillis() + timeoutMs;
			while (!hasDisplay() && System.currentTimeMillis() < endTime)
			{
				synchronized (this)
				{
					try
					{
						wait(pollMs);
					}
					catch (Exception e)
					{
						Logger.debug("SE", "wait: " + getNameAt(0) + " exc: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * This bit in flags is what isVisible reads and what updateContent turns into VISIBLE or GONE.
	 */
	public final void setVisible  (boolean  on) { if (on) flags |=  flagFixed; else flags &= ~flagFixed; }

	/**
	 * For example, a 400-wide area with width 100 gives x 150. An element larger than the area
	 * gets a negative position.
	 */
	public final void centerIn             (int w, int h)     { setX((w - getWidth() ) / 2); setY((h - getHeight()) / 2); }
	/**
	 * Pulls the element back inside maxx by maxy, first moving it and then shrinking it only if
	 * moving to 0 is not enough. For example, with maxx 500, x 450 and width 100, it moves to x
	 * 400. With x 20 and width 600, it goes to x 0 and width 500.
	 */
	public final void fitInside            (int maxx, int maxy)
	{
		int ox = getRight() - maxx;
		if (ox > 0)
		{
			// off scene's right edge
			if (ox > getX())
			{
				int shrink = ox - getX();
				setX(0);
				setWidth(getWidth() - shrink);
			}
			else
				setX(getX() - ox);

			Logger.debug("SE", "fitInsideScene: element off scene right, adjusted bounds, now " + getBounds2().toShortString());
		}

		int oy = getBottom() - maxy;
		if (oy > 0)
		{
			// off scene's bottom edge
			if (oy > getY())
			{
				int shrink = oy - getY();
				setY(0);
				setHeight(getHeight() - shrink);
			}
			else
				setY(getY() - oy);

			Logger.debug("SE", "fitInsideScene: element off scene bottom, adjusted bounds, now " + getBounds2().toShortString());
		}
	}
	/**
	 * The position is reset to 0,0 as well as the size being set.
	 */
	public final void setSize              (int w, int h            ) { setBounds(new Rect(0, 0, w, h)); }

	public final void setBounds(Rect r)
	{
		setX(r.left);
		setY(r.top);
		setWidth(r.right - r.left);
		setHeight(r.bottom - r.top);
	}

	/**
	 * Tests a zero-size rectangle against the bounds with Rect.intersects, which compares
	 * strictly, so points on the edges do not count.
	 */
	public final boolean containsPoint(int x, int y) { return getBounds2().intersects(x, y, x, y); }

	public abstract View getView();

	/**
	 * True only if a task slot is set (the placeholder counts) for an event that appears in
	 * ElementEvents.
	 */
	public boolean hasEventHandlers()
	{
		for (ElementEvent ee : getEvents())
		{
			int ei = indexOfEvent(ee);
			if (taskIds[ei] != -1)
			{
				for (ElementEvent handlerEvent : ElementEvents)
					if (ee == handlerEvent)
						return true;
			}
		}
		return false;
	}

	/**
	 * Any event with a task or a stored filter gets an entry, even when that filter is null.
	 * Events with neither are left out, so the subclass binds no listener for them.
	 */
	public final void attachHandler(ElementEventListener ah)
	{
		ElementEventFilters f = new ElementEventFilters(this);
		for (ElementEvent ee : getEvents())
		{
			int ei = indexOfEvent(ee);
			if (taskIds[ei] != -1 || filters[ei] != null)
				f.addFilter(ee, filters[ei]);
		}
		installHandlers(ah, f);
	}

	/**
	 * Without a display nothing is bound and only an error is logged.
	 */
	public void installHandlers(ElementEventListener ah, ElementEventFilters f)
	{
		if (display == null)
			Logger.error("SE", "setHandler: no display");
		else
			bindHandler(ah, f);
	}

	public abstract void bindHandler(ElementEventListener ah, ElementEventFilters f);

	/**
	 * Needs positive shown width and height, and x and y not equal to -1 after scaling.
	 */
	final boolean       hasValidGeometry(SceneOrientation orientation) { return hasGeometry(orientation) && getGeomX(orientation) != -1 && getYPosition(orientation) != -1; }

	public final boolean isGeometryValid() { return hasValidGeometry(orientation); }
	public final boolean hasCurrentGeometry() { return hasGeometry(orientation); }

	/*          element description           */

	public void appendDescription(Resources r, StringBuilder sb)
	{
		// The output looks like "name/Type", then lines such as "P:10,20 100x50 L:-1,-1 -1x-1".
		// These are the raw stored values, not scaled ones.
		boolean spacerDone = false;
		sb.append(getNameAt(0));
		sb.append('/');
		sb.append(ResourceUtils.getString(r, nameIds[type.ordinal()], new Object[0]));
		sb.append("\n\tGeometry:\n");

		int
			px = SceneOrientation.Port.ordinal(),
			lx = SceneOrientation.Land.ordinal();

		sb.append('\t');
		sb.append('\t');
		sb.append("P:");
		sb.append(xPositions[px]);
		sb.append(",");
		sb.append(yPositions[px]);
		sb.append(' ');
		sb.append(widths[px]);
		sb.append("x");
		sb.append(heights[px]);

		sb.append(" L:");
		sb.append(xPositions[lx]);
		sb.append(",");
		sb.append(yPositions[lx]);
		sb.append(' ');
		sb.append(widths[lx]);
		sb.append("x");
		sb.append(heights[lx]);
		sb.append('\n');

		sb.append("\tContent:\n");
		// Starts at 1 because position 0, the name, already heads the text.
		for (int ci=1; ci<contents.size(); ci++)
		{
			sb.append("\t\t");
			sb.append(getParamLabel(r, ci));
			sb.append(": ");
			sb.append(getContentText(r, ci));
			sb.append('\n');
		}

		ElementEvent
			elementEvents[] = getEvents();
		// The Events heading is written only once, before the first active event. An element with
		// no active events gets no heading.
		for (int ei=0; ei<elementEvents.length; ei++)
		{
			if (isEventActive(ei))
			{
				if (!spacerDone)
				{
					sb.append("\tEvents:\n");
					spacerDone = true;
				}
				sb.append("\t\t");
				sb.append(elementEvents[ei].toString());
				sb.append(": ");
				sb.append(taskIds[ei]);
				sb.append('\n');
			}
		}
	}

	public String describe(Resources r)
	{
		StringBuilder sb = new StringBuilder();
		appendDescription(r, sb);
		return sb.toString();
	}

	public  String   getFirstName()   { return getNameAt(0); }

	public boolean canLoad() { return false; }

	/**
	 * The typed accessors below cast the entry at the position. A position holding another
	 * argument type throws ClassCastException.
	 */
	@Override
	public final  StringItem  getStringArg    (int position) { return (StringItem)  contents.get(position); }
	public final String getNameAt    (int position) { return getStringArg(position).getValue(); }
	public final void   setStringAt(int position, String v) { getStringArg(position).setValue(v); }
	public final void   setName(String name) { setStringAt(0, name); }
	@Override
	public final  ImageArgIcon      getImageArg (int position) { return   (ImageArgIcon)           contents.get(position);   }
	public final  SceneElement    getParam   (int position) { return   (SceneElement)         contents.get(position);   }
	public final  DisplayConfig       getParamOption (int position) { return getParam(position).getScene(); }
	public final  BoolArg        getParamAt   (int position) { return   (BoolArg)       contents.get(position);   }
	@Override
	public final  IntArg         getIntArg   (int position) { return   (IntArg)          contents.get(position);   }
	public final String getParamLabel   (Resources r, int position) { return ResourceUtils.getString(r, getParamSet().getLabelId(position), new Object[0]); }
	@Override
	public final  int           getArgType   (int position) { return getParamSet().getArgType(position); }

	public final int getParamDefault      (int position) { return ValueUtil.getDefault(getParamSet().getArgSpec(position)); }
	public final int getParamMax          (int position) { return ValueUtil.getMax(getParamSet().getArgSpec(position)); }

	@Override
	public final int getArgCount() { return getParamSet().getArgCount(); }
	public final boolean isPublicParam    (int position) { return !ValueUtil.isPrivate(getParamSet().getArgSpec(position)); }
	public final int getParamFlags      (int position) { return ValueUtil.getDefault(getParamSet().getArgSpec(position)); }
	public final String getParamKey        (int position) { return ValueUtil.getKey(getParamSet().getArgSpec(position)); }
	public final int getParamCategory   (int position) { return ValueUtil.getMax(getParamSet().getArgSpec(position)); }
	public final boolean isParamEnabled   (int position) { return getParamAt(position).getValue(); }

	public final int getParamValue(int position) { return getIntArg(position).getValue(); }

	/**
	 * A visibility left Unset on the argument falls back to the spec's default for that position.
	 */
	@Override
	public final Visibility getArgStatus      (int position) { ActionArg arg = (ActionArg) contents.get(position); Visibility v = arg.getVisibility(); return v == Visibility.Unset ? getParamSet().getDefaultVisibility(position) : v; }
	/**
	 * Common int parameters are shown as raw text by getContentText. Others are mapped to option
	 * labels.
	 */
	public final boolean isCommonParam   (int position) { return getParamCategory(position) <= 1000; }

	public final void setValue(int position, int content)   { getIntArg(position).setValue(content); }
	@Override
	public final void setArgString(int position, String s) { setStringAt(position, s); }
	public final void setContent(int position, ImageArgIcon g)       { contents.set(position, g); }
	public final void setParamOption(int position, DisplayConfig o) { getParam(position).setScene(o); }
	public final void setParamFlag(int position, boolean f) { getParamAt(position).setValue(f); }
    /**
     * The getters use the scaled values, so only positive sizes count.
     */
    private boolean hasGeometry(SceneOrientation orientation) { return getGeomWidth(orientation) > 0 && getHeightFor(orientation) > 0; }

    private int    getGeomX(SceneOrientation orientation) { return scaleDp(xPositions[orientation.ordinal()]); }

    private   int getGeomWidth(SceneOrientation orientation) { return scaleDp(widths[orientation.ordinal()]); }
	public final int    getBottomEdge(SceneOrientation orientation) { return getYPosition(orientation) + getHeightFor(orientation); }

	public final void   setHeight     (int coord) { setHeightFor(orientation, coord); }

	/**
	 * Unlike getBounds2, these are the raw stored numbers with no scale applied.
	 */
	public final Rect   getCurrentBounds() { return new Rect(xPositions[orientation.ordinal()],
															 yPositions[orientation.ordinal()],
															 xPositions[orientation.ordinal()] + widths[orientation.ordinal()],
															 yPositions[orientation.ordinal()] + heights[orientation.ordinal()]); }

	/**
	 * Built from the scaled getters for the current orientation.
	 */
	public final Rect   getBounds2() { return new Rect(getX(), getY(), getRight(), getBottom()); }

	public final void setWidth            (int width  )                   { setWidthFor (orientation, width ); }

	public final void setX                (int x      )                   { setXPosition(orientation, x     ); }
	public final void setY                (int y      )                   { setYPosition(orientation, y     ); }

	public final int    getX        ()                             { return getGeomX(orientation); }
	public final int    getY        ()                                   { return getYPosition(orientation); }
	public final int    getWidth    ()                                   { return getGeomWidth(orientation); }
	public final int    getHeight   ()                                   { return getHeightFor(orientation); }

    /**
     * The setters for a given orientation divide by scale through sc, matching the getters, which
     * multiply.
     */
    public final void setXPosition       (SceneOrientation orientation, int coord) { xPositions[orientation.ordinal()] = sc(coord); }
    public final void setYPosition       (SceneOrientation orientation, int coord) { yPositions[orientation.ordinal()] = sc(coord); }

	public final void setWidthFor        (SceneOrientation orientation, int coord) { widths[orientation.ordinal()] = sc(coord); }
    public final void setHeightFor        (SceneOrientation orientation, int coord) { heights[orientation.ordinal()] = sc(coord); }

    /**
     * Returns the stored value multiplied by scale, truncated.
     */
    public final int    getYPosition(SceneOrientation orientation)    { return scaleDp(yPositions[orientation.ordinal()]); }

    public final int    getHeightFor(SceneOrientation orientation)    { return scaleDp(heights   [orientation.ordinal()]); }
	public final int    getRight           ()                   { return getX() + getWidth(); }
	public final int    getBottom          ()                   { return getY() + getHeight(); }

	/**
	 * Reads scaled values and writes them back through sc, so the target slot gets the source's
	 * stored size.
	 */
	public final void copyGeometry(SceneOrientation from, SceneOrientation to)
	{
		setWidthFor(to, getGeomWidth(from));
		setHeightFor(to, getHeightFor(from));
		setXPosition(to, getGeomX(from));
		setYPosition(to, getYPosition(from));
	}

	/**
	 * Reads the other element's scaled values and stores them under this element's scale. For
	 * example, other at scale 2 with stored 50 reads 100, and this at scale 1 stores 100.
	 */
	public final void copyGeometryFrom(TaskElement other)
	{
		for (SceneOrientation o : SceneOrientation.values())
		{
			setXPosition(o, other.getGeomX(o));
			setYPosition(o, other.getYPosition(o));
			setWidthFor(o, other.getGeomWidth(o));
			setHeightFor(o, other.getHeightFor(o));
		}
	}

	/**
	 * Gives each other orientation that has no valid geometry of its own the geometry of the
	 * current one, so an element laid out for one orientation shows in both.
	 */
	public final void applyGeometry()
	{
		for (SceneOrientation o : SceneOrientation.values())
			if (o != orientation && !hasValidGeometry(o))
				copyGeometry(orientation, o);
	}

    public final ViewGroup getFrameLayout() { return frameLayout; }

    /**
     * Despite its name, this multiplies by the element's scale factor, not by screen density.
     */
    protected final int scaleDp(int pixels)
	{
		return (int) (scale * pixels);
	}

	/**
	 * e must be one of getEvents(). The result may be -1 or the placeholder.
	 */
	public  final  int getTaskId  (ElementEvent e) { int ei = indexOfEvent(e); return taskIds[ei]; }

	public  final  int getTaskIdAt(int ei)           { return taskIds[ei]; }
	public  final  void setTaskAt(int ei, int id) { taskIds[ei] = id; }
	/**
	 * The placeholder counts as set here, unlike in isEventActive.
	 */
	public  final boolean isTaskSet(int position)       { return taskIds[position] != -1; }

	// stores the -936 placeholder, not the given id
	public  final  void setTaskPlaceholder(ElementEvent e, int id) { int ei = indexOfEvent(e); taskIds[ei] = -936; }

	public final boolean isEventSet(ElementEvent e)   { return isTaskSet(indexOfEvent(e)); }

	public final int getEventCount() { return getEvents().length; }

	public abstract ElementEvent[] getEvents();

	// deletes all usages of givenTaskId
	public final void clearTask(int taskBeingDeleted)
	{
		// Each slot holding the deleted id goes back to -1. Other slots are left alone.
		for (ElementEvent ei : getEvents())
		{
			int slot = indexOfEvent(ei);
			if (taskIds[slot] == taskBeingDeleted)
				taskIds[slot] = -1;
		}
	}

	/**
	 * Only set slots whose id is a key in map change. Keys are looked up by boxed Integer, so the
	 * map must use Integer keys and values.
	 */
	public final void remapTaskIds(Map map)
	{
		for (int ei=0; ei < getEvents().length; ei++)
		{
			if (isTaskSet(ei))
			{
				int taskID = taskIds[ei];
				if (map.containsKey(taskID))
				{
					int newID = (Integer) map.get(taskID);
					Logger.debug("SE", getNameAt(0) + ": remap taskID " + taskID + " -> " + newID);
					taskIds[ei] = newID;
				}
			}
		}
	}

	public   abstract  ActionDataReader createTab(int ver);

	private boolean hasFrame() { return frameLayout != null; }

	private boolean hasBackground() { return background != null; }

	/**
	 * Calling this, or getBackgroundStyle, creates an empty background when there is none. From
	 * then on hasBackground is true, so drawing and saveTo include it.
	 */
	public final RectElement getBackground()
	{
		if (background == null)
			background = new RectElement();
		return background;
	}

	public final GradientStyle getBackgroundStyle() { return getBackground().getStyle(); }

	/**
	 * Replaces any existing background with a new one built from the style.
	 */
	public final void setBackgroundStyle(GradientStyle style) { background = new RectElement(style); }

	/**
	 * Without a background this is false whatever the arguments are.
	 */
	public boolean matchesFilter(String first, String second)
	{
		return hasBackground() ? background.matchesFilter(first, second) : false;
	}

	public final ElementType    getType()                             { return type; }

	public final boolean isType(ElementType et)
    {
        return type == et;
    }

    public final boolean isShapeType() { return isShape(type); }

    public final boolean isList() { return isType(ElementType.LIST); }
    public final  ListElement asList() { return (ListElement) this; }

    public final boolean isWeb() { return isType(ElementType.WEB); }

    /**
     * Linear search with no bound check. e must be present in getEvents(), or the loop runs past
     * the end and throws ArrayIndexOutOfBoundsException.
     */
    protected final int indexOfEvent(ElementEvent e)
	{
		ElementEvent
			elementEvents[] = getEvents();
		int ei;
		for (ei=0; elementEvents[ei] != e; ei++);
		return ei;
	}

	// 2 is Configuration.ORIENTATION_LANDSCAPE
	public final void setOrientationFromConfig(int rot)
	{
		orientation = rot == 2 ? SceneOrientation.Land : SceneOrientation.Port;
	}

	public final void setCurrentOrientation(SceneOrientation orientation)
	{
		this.orientation = orientation;
	}

	public abstract String     getTypeLabel(Context c);

	public final boolean      isTextLike       (             )
	{
		// List elements count here but buttons do not, unlike the static hasText.
		return isType(ElementType.TEXT) || isType(ElementType.TEXTEDIT) || isList() || isType(ElementType.IMAGE);
    }

	protected final void fireEventNoBinds(ElementEventListener h, ElementEvent event, StringPair... extras)
	{
		fireEvent(h, event, null, extras);
	}

	/**
	 * Builds the parameter list in this order: the caller's extras, then event type, element name
	 * and element type. The event's task id goes with it and may be -1 or the placeholder, so the
	 * listener decides what to do with those. binds may be null, as fireEventNoBinds passes.
	 */
	protected final void fireEvent        (ElementEventListener h, ElementEvent event,
	                                       TaskAction binds[],
	                                       StringPair... extras)
	{
		int taskID = getTaskId(event);

		// build up parameters
		ArrayList<StringPair> params = new ArrayList<>();

		for (StringPair kv : extras)
			params.add(kv);

		params.add(new StringPair("%event_type", event.toString()));
		params.add(new StringPair("%element_name", getNameAt(0)));
		params.add(new StringPair("%element_type", type.toString()));

		h.onElementEvent(event, taskID, binds, params);
	}

	protected final ElementEventListener getHandler() {return handler; }

	public final void setDisplayConfig(DisplayConfig opts) { this.displayConfig = opts; }

	public final void setHandler(ElementEventListener handler) { this.handler = handler; }

	/**
	 * Turns one argument into text by its type code, using the same codes getArgType reports. An
	 * unknown code gives "???".
	 */
	private String getContentText(Resources r, int ci)
	{
		int cType = getArgType(ci);

		String display;
		switch (cType)
		{
			case 0:
				// For non-common ints with options, the value indexes the option list. For
				// example, value 5 with three options gives "index 5".
				if (isCommonParam(ci))
					display = getIntArg(ci).getText();
				else
				{
					String[] options = getParamOptions(r, ci);
					if (options == null)
						display = getIntArg(ci).getText();
					else
					{
						int iContent = getParamValue(ci);
						display = iContent >= options.length ? "index " + iContent : options[iContent];
					}
				}
				break;

			case 1:
				display = getNameAt(ci);
				break;

			case 4:
				display = getImageArg(ci).getDisplayName();
				break;

			case 3:
				display = getParamAt(ci).getText(r);
				break;

			case 6:
				display = getParam(ci).getDescription();
				break;

			default:
				display = "???";
				break;
		}

		return display;
	}

	/**
	 * Delegates the scan to VariableUtil, passing this element as the argument source.
	 */
	public void collectVariables(boolean isPortrait, Set filteredSet, boolean forDevice, boolean forImport)
	{
		VariableUtil.scanOrCollectArgs(
			this,
			isPortrait,
			filteredSet,
			forDevice,
			forImport);
	}

	/**
	 * Only values starting with "%" are expanded and all others are returned unchanged. value must
	 * not be null.
	 */
	public static String expandParam(Context c, String value, Bundle textPairs)
	{
		return value.startsWith("%") ? VariableUtil.replaceVariablesFiltered(c, value, false, false, textPairs) : value;
	}

	/**
	 * The dirty bit is 0x0001 of flags. It is only ever set here, and saveTo packs it along with
	 * the rest.
	 */
	public final void setFlagDirty() { flags |= 0x0001; }

	public final boolean isDirty()  { return (flags & 0x0001) > 0; }

	public   final boolean isVisible() { return (flags & flagFixed) > 0; }

	public final boolean isUpdateNeeded()  { return (stateFlags & stateUpdateNeeded) > 0; }

	/**
	 * Adds a task reference for each active event, then lets buttons, lists and images add their
	 * own references. A null set is replaced by a new one, and the same set is returned.
	 */
	public  final Set collectTasks(PackageManager pm, Set taskIDs)
	{
		if (taskIDs == null)
			taskIDs = new HashSet<>();

		for (ElementEvent ee : getEvents())
		{
			int ei = indexOfEvent(ee);
			if (isEventActive(ei))
				taskIDs.add(new TaskerRef(EntityType.Task, taskIds[ei]));
		}

		switch (type)
		{
			case BUTTON:
				((ButtonElement) this).collectIcons(taskIDs);
				break;

			case LIST:
				((ListElement) this).collectReferences(taskIDs);
				break;

			case IMAGE:
				((IconElement) this).collectSources(taskIDs);
				break;

			default:
				break;
		}

		return taskIDs;
	}

	/**
	 * For example, BUTTON gives "element_button.html", while LIST uses "menu" instead of its type
	 * name.
	 */
	public String getHtmlName()
	{
		String className = isType(ElementType.LIST) ? "menu" : type.toString().toLowerCase();
		return "element_" + className + ".html";
	}

	/**
	 * Builds a search-result node for this element, or returns null if nothing matched. The node
	 * is made up front when the name or category matches. Otherwise it is made lazily when the
	 * first linked task, parameter or list item matches, and children are added under it.
	 */
	public final ProjectListItem buildSceneElement(List<ProjectListItem> projectTaskList,
											  Resources r,
											  Editor editor)
	{
		String name = getNameAt(0);

		ProjectListItem elementItem = null;

		boolean sceneSearch   = editor.matchesCategory(r, ContextCategory.UserSceneElement),
                nameSearch      = editor.matches(name);

		if (nameSearch || sceneSearch)
			elementItem = new ProjectListItem(ContextCategory.UserSceneElement,
					                        name,
			                                new ImageArgIcon(getIconId(type)),
					                        nameSearch,
					                        this);

		int nTasks = getEvents().length;

		// Linked task entries are found by id in projectTaskList. Each match becomes a child, so a
		// task used by two events is added twice.
		for (int ei=0; ei < nTasks; ei++)
			if (isEventActive(ei))
			{
				int taskID = taskIds[ei];
				for(ProjectListItem li : projectTaskList)
				{
					if (li.getId() == taskID)
					{
						if (elementItem == null)
							elementItem = createUserElement(r, editor);
						elementItem.addChild(li);
					}
				}
			}

		for (int pi=1; pi<getParamSet().getArgCount(); pi++)
		{
			// skip name, always match
			String paramName = getParamLabel(r, pi);
			String paramValue = getContentText(r, pi);

			if (editor.matches(paramName) || editor.matches(paramValue))
			{
				if (elementItem == null)
					elementItem = createUserElement(r, editor);

				elementItem.addChild(
					new ProjectListItem(ContextCategory.UserSceneElementParam,
					                              paramName + ": " + paramValue,
					                              true,
					                              (ActionArg) contents.get(pi)));
			}
		}

        // List items are searched by ListElement. A null result means no item matched.
        if (isList())
        {
            List plis = ListElement.buildListItems(r, editor, asList().getItems());
            if (plis != null)
            {
                if (elementItem == null)
                    elementItem = createUserElement(r, editor);
                elementItem.addChildren(plis);
            }
        }

		// A category match already created the node in the first step, so elementItem is non-null
		// here.
		if (sceneSearch)
			elementItem.highlighted = true;

		return elementItem;
	}

	/**
	 * Makes the element's node when a child matched first. It is highlighted only when the
	 * category itself matches.
	 */
	private ProjectListItem createUserElement(Resources r, Editor editor)
	{
		ProjectListItem li = new ProjectListItem(ContextCategory.UserSceneElement,
				getNameAt(0),
				new ImageArgIcon(getIconId(type)),
				false,
				this);

		if (editor.matchesCategory(r, ContextCategory.UserSceneElement))
			li.highlighted = true;

		return li;
	}

	public final String getSizeString()
	{
		return getWidth() + "x" + getHeight();
	}

	public final String getPositionString()
	{
		return getX() + "," + getY();
	}

	public final void requestViewFocus()
	{
		View v = getView();
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	/**
	 * The resource id doubles as the badge view's id, which is how the badge is found again later.
	 * The badge is added once when wanted and removed when not. frameLayout must be non-null.
	 */
	private void updateImageView(Context c, int id, int rule1, int rule2, boolean wanted)
	{
		ImageView v = (ImageView) frameLayout.findViewById(id);

		if (wanted)
		{
			if (v == null)
			{
				v = new ImageView(c);
				v.setId(id);
				v.setImageResource(id);

				RelativeLayout.LayoutParams params =
						new RelativeLayout.LayoutParams(
							    ViewGroup.LayoutParams.WRAP_CONTENT,
							    ViewGroup.LayoutParams.WRAP_CONTENT);

				if (rule1 >= 0) params.addRule(rule1);
				if (rule2 >= 0) params.addRule(rule2);

				frameLayout.addView(v, params);
				frameLayout.requestLayout();
			}
		}
		else if (v != null)
			frameLayout.removeView(v);
	}

	public abstract int[] getFieldIdsAll();

    public final void toggleInvisible()
	{
		setInvisible(!isInvisible());
	}

	/**
	 * Packs the element so the unpacking constructor can read it back. Geometry goes as one geom
	 * string of raw stored values in the same eight-part order.
	 */
	public void saveTo(ActionDataReader ad, int ver)
	{
        int ei;

		ad.putString("geom",
             String.valueOf(xPositions[0]) + ',' +
             String.valueOf(yPositions[0]) + ',' +
             String.valueOf(widths [0]) + ',' +
             String.valueOf(heights[0]) + ',' +

             String.valueOf(xPositions[1]) + ',' +
             String.valueOf(yPositions[1]) + ',' +
             String.valueOf(widths [1]) + ',' +
             String.valueOf(heights[1])
             );

        if (background != null)
			ad.putChild("background", background.createTab(ver));

		// Zero flags are omitted. The reader then defaults to 0, which gives the same result.
		if (flags > 0)
            ad.putInt("flags", flags);

		ElementEvent[] elementEvents = getEvents();
		for (ei=0; ei<elementEvents.length; ei++)
		{
            if (hasFilter(ei))
            {
                // A filter is written only if it rejects something or its event has a task. An
                // accept-all filter on an unused event is dropped.
                boolean write = !filters[ei].accepts() || isTaskSet(ei);
                if (write)
                    ad.putChild(ActionDataReader.argKey("filter", ei), filters[ei].createTab(0));
            }

			// The key is lower-cased, which the reader accepts as its fallback.
			if (isTaskSet(ei))
				ad.putInt(elementEvents[ei].toString().toLowerCase() + "Task", taskIds[ei]);
		}

		// Arguments are written last by the param set, in its own layout.
		getParamSet().writeArgs(ad, contents, ver);
	}

	/**
	 * Puts this element into the stored scene sceneName of data, in place of the element of its
	 * name (or added), and writes the store. orientation is the Configuration orientation its
	 * geometry was set for; flags go to the packing.
	 */
	public final void save(Context c, TaskerData data, String sceneName, int orientation, int flags)
	{
		DisplayConfig scene = data.getNamedItem(sceneName);
		if (scene == null)
		{
			Logger.warn("SE", "save: no scene " + sceneName);
			return;
		}
		// Packing and unpacking gives the scene its own copy, so later changes to this element do
		// not reach it. createTab can return a record that fromPacked turns into null, which this
		// line does not check.
		TaskElement copy = fromPacked(createTab(flags));
		copy.setOrientationFromConfig(orientation);
		// Elements are matched by name. A new name adds rather than replaces.
		int index = scene.indexOfElement(getFirstName());
		if (index == -1)
			scene.addElement(copy);
		else
			scene.setElement(index, copy);
		// Only marks the store as changed; writing it happens elsewhere.
		data.markDirty();
	}

	public final void clearDisplayConfig() { this.displayConfig = null; }
	/**
	 * A null view is refused, so display keeps its old value.
	 */
	public final void setDisplay(View display)
	{
		if (display == null)
			Logger.warn("SE", "setDisplay: refusing to set null");
		else
			this.display = display;
	}

	/**
	 * Gives each active event its own copy of its task so the element stops sharing it. Protected
	 * tasks stay shared, and unknown ids are logged and kept.
	 */
	public final void cloneTasks(TaskerData taskerData)
	{
		ElementEvent
			elementEvents[] = getEvents();

		for (int ei=0; ei<elementEvents.length; ei++)
			if (isEventActive(ei))
			{
				int taskID = taskIds[ei];
				Task original = taskerData.getById(taskID);
				if (original == null)
					Logger.error("SE", "cloneTask: skipping unknown task ID " + taskID);
				else if (!original.isProtected())
				{
					Task clone = original.copy();
					// The id is reset before adding. The slot then takes whatever id the clone
					// holds after addTask.
					clone.setId(-1);
					taskerData.addTask(clone);
					taskIds[ei] = clone.getId();
				}
			}
	}
}
