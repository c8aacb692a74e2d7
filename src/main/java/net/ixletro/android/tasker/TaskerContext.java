/*
 * Abstract base for a profile condition. An int type code from 0 to 7 selects the concrete
 * subclass: AppContext, TimeRange, DayState and GeoUtils for 0 to 3, TaskState for 4 to 6, and
 * EventContext for 7. getParent, resolve and search cast on that code. The class holds shared
 * state (pin, custom name, privacy and the selected, dirty and flagged marks), and loadFrom and
 * saveTo persist the first three under the keys "pin", "cname" and "privacy". Static helpers map a
 * type code to a resource name and an icon. search turns the context into a ProjectListItem tree
 * for an Editor's matcher.
 */
package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import java.util.LinkedList;
import java.util.List;

public abstract class TaskerContext implements Comparable
{
	/**
	 * Unset means no explicit choice: getPrivacy then substitutes defaultPrivacy, and saveTo
	 * writes no key.
	 */
	private Visibility privacy = Visibility.Unset;
	
    /**
     * Must agree with the concrete subclass, because getParent, resolve and search cast on it; a
     * mismatched code throws ClassCastException.
     */
    public int type;
    
    private String customName;
    private boolean pinned;
    protected boolean selected;
    protected boolean flagged = false;

	/**
	 * Changed only through setDirty and clearDirty; the other setters here leave it alone.
	 */
	protected boolean dirty;

    public TaskerContext(int type) { this.type = type; }

    /**
     * A missing "cname" resets customName to null, but a missing "privacy" keeps the current
     * value, so loading into a reused object keeps its earlier privacy. An unknown stored privacy
     * string makes Visibility.valueOf throw IllegalArgumentException.
     */
    protected final void loadFrom(ActionDataReader adr)
    {
        pinned = adr.getBoolean("pin", false);
        if (adr.has("cname"))
        	customName = adr.getString("cname");
        else
        	customName = null;
        
        if (adr.has("privacy"))
        	privacy = Visibility.valueOf(adr.getString("privacy"));
    }

    /**
     * Writes only non-default values: an unpinned context, a null name and Unset privacy add no
     * keys, and loadFrom reads those absences back as the same defaults.
     */
    protected final void saveTo(ActionDataReader adw)
    {
        if (pinned) adw.putBoolean("pin", pinned);
        if (customName != null) adw.putString("cname", customName);
        if (privacy != Visibility.Unset) adw.putString("privacy", privacy.toString());
    }

    protected final void setSelected(boolean flag) { selected = flag; }
    public final void setCustomName(String s) { customName = s; }
    public final void setPinned(boolean f) { pinned = f; }
    public final void setDirty(boolean f) { dirty = f; }
    public final void setType(int t) { type = t; }
    
    public final void setPrivacy(Visibility v) { privacy = v; }
    
    /**
     * Subclasses can override this; it applies only while privacy is Unset.
     */
    protected Visibility defaultPrivacy() { return Visibility.Public; }
    
    public final Visibility getPrivacy()
    {
    	return privacy == Visibility.Unset ? defaultPrivacy() : privacy;
    }

    /**
     * When hidden, no listener is attached. When shown, each call installs a fresh
     * PrivacyToggleListener, which replaces any earlier one on the button.
     */
    public final void setupPrivacyButton(boolean show, ImageButton button)
    {
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
        {
            button.setImageResource(PortalManager.getVisibilityIcon(getPrivacy()));
            button.setOnClickListener(new PrivacyToggleListener(this, button));
        }
    }

    /**
     * Returns the subclass's copy() for type codes 0 to 7. For any other code no case matches and
     * the object itself is returned, not a copy.
     */
    public TaskerContext getParent()
    {
        TaskerContext c = this;

        switch (type)
        {
            case 0: c = ((AppContext)this).copy(); break;
            case 1: c = ((TimeRange)this).copy(); break;
            case 2: c = ((DayState)this).copy(); break;
            case 3: c = ((GeoUtils)this).copy(); break;
            case 4:
            case 5:
            case 6: c = ((TaskState)this).copy(); break;
            case 7: c = ((EventContext)this).copy(); break;
        }

        return c;
    }

    public final String getCustomName() { return customName; }
    public abstract String getLabel(Resources res);
    public final boolean hasCustomName() { return customName != null; }
	public final boolean isDirty() { return dirty; }
	public final void clearDirty() { dirty = false; }
    public final int getType() { return type; }
    public final boolean isSelected() { return selected; }
    public final boolean isPinned() { return pinned; }
	public final boolean isFlagged() { return flagged; }

    /**
     * The type is used directly as an array index, so it must lie within the resource array's
     * length.
     */
    public static String nameForType(Resources res, int type)
    {
        // 64: string array of the context type names
        return ResourceUtils.getStringArray(res, 64)[type];
    }

    /**
     * Exact, case-sensitive linear search. A name that is not found is logged and gives 0, which
     * is also the code of the first entry, so callers cannot tell a miss from a match on it.
     */
    public static int typeForName(Resources res, String name)
    {
        String[] names = ResourceUtils.getStringArray(res, 64);
        for (int i = 0; i < names.length; i++)
            if (name.equals(names[i]))
                return i;
        
    	Logger.log("TaskerContext", "nameToType: name not found");
        return 0;
    }

    public static int defaultType()
    {
        // 3 is the code that getParent and search treat as GeoUtils.
        return 3;
    }

    /**
     * Indexed by type code, so it needs one entry per code: 8 entries for 0 to 7, with 4, 5 and 6
     * sharing one state icon.
     */
    private static final int[] typeIcons =
    {
        R.drawable.contextapp,
        R.drawable.contexttime,
        R.drawable.contextday,
        R.drawable.contextloc,
        R.drawable.contextstate,
        R.drawable.contextstate,
        R.drawable.contextstate,
		R.drawable.contextevent
    };

    public static int iconForType(int type)
    {
        return typeIcons[type];
    }

    public static boolean isStateType(int t)
    {
        // Matches the 4 to 6 grouping that getParent and search cast to TaskState.
        return t == 4 || t == 5 || t == 6;
    }

    /**
     * How many state contexts a profile can hold: one for each of the types 4, 5 and 6.
     */
    public static int stateSlotCount()
    {
        return 3;
    }

    /**
     * Only state types resolve against the PackageManager and data provider; for other types this
     * base version does nothing.
     */
    public void resolve(PackageManager pm, DataProvider tdp)
    {
        if (isStateType(type))
            ((TaskState)this).resolve(pm, tdp);
    }

    /**
     * Returns null when neither the type name, the custom name, the type-specific label nor any
     * parameter matches the editor. Otherwise it returns one item whose children are the matching
     * parameters.
     */
    public final ProjectListItem search(Resources res, Editor ed)
    {
    	String desc = nameForType(res, type);

        // matching parameters are collected as child items
        List<ProjectListItem> listItems = new LinkedList<ProjectListItem>();
        // Starts as UserApp and is reset by each case; the fallback item after the switch uses it
        // as its category.
        ContextCategory source = ContextCategory.UserApp;
        boolean descMatch = ed.matches(desc);
        boolean aliasMatch = hasCustomName() && ed.matches(getCustomName());

        ProjectListItem listItem = null;

        switch (type)
        {
	        case 0:
	        {
	            AppContext ac = (AppContext)this;
	
	            source = ContextCategory.UserApp;
	
	            int i = 0;
	            // Stops at the first matching package, so i reaches the count only when none
	            // matched. For example, with 3 packages and a match at index 1, i is 1 and an item
	            // is built.
	            while (i < ac.getPackageCount())
	            {
	                if (ed.matches(ac.getPackage(i)))
	                    break;
	                i++;
	            }
	            if (i < ac.getPackageCount())
	                listItem = new ProjectListItem(ContextCategory.UserApp, ac.getLabel(res), ac.getIcon(), true, this);
	        }
	        break;
	        
	        case 1:
	        {
	            source = ContextCategory.UserTime;
	            String label = ((TimeRange)this).getLabel(res);

	            // For types 1 to 3 an item is built only when the label itself matches. Type-name
	            // or alias matches fall through to the fallback below.
	            if (ed.matches(label))
	            	listItem = new ProjectListItem(ContextCategory.UserTime, label,
	            									new ImageArgIcon(iconForType(type)), true, this);
	        }
            break;


	        case 2:
	        {
	            source = ContextCategory.UserDay;
	            String label = ((DayState)this).getLabel(res);

	            if (ed.matches(label))
	            	listItem = new ProjectListItem(ContextCategory.UserDay, label,
	            									new ImageArgIcon(iconForType(type)), true, this);
	        }
	        break;
	        
	        
	        case 3:
	        {
	            source = ContextCategory.UserLoc;
	            String label = ((GeoUtils)this).getLabel(res);

	            if (ed.matches(label))
	            	listItem = new ProjectListItem(ContextCategory.UserLoc, label,
	            									new ImageArgIcon(iconForType(type)), true, this);
	        }
	        break;
	        
	        case 4:
	        case 5:
	        case 6:
	        {
                source = ContextCategory.UserState;

                TaskState ts = (TaskState)this;
                String name = TaskerStates.getStateName(ts.getCode());
                boolean itemMatch = ed.matches(name);

                // Each matching argument becomes a child, labelled "label: detail", that points at
                // its task argument.
                for (int i = 0; i < ts.getArgCount(); i++)
                {
                    String argLabel = ts.getArgName(res, i);
                    String argDetail = ts.getArgString(res, i);
                    if (ed.matches(argLabel) || ed.matches(argDetail))
	                {
                        listItems.add(new ProjectListItem(ContextCategory.UserContextParam,
                        								argLabel + ": " + argDetail, true, ts.getTaskArg(i)));
                    }
                }

                // When the alias matches, the item is left null so the fallback labels it with the
                // custom name. Otherwise the state name becomes the label, marked as matched only
                // when that name matched, so a match on a parameter alone gives an unhighlighted
                // parent.
                if (!aliasMatch && (itemMatch || descMatch || listItems.size() > 0))
                    listItem = new ProjectListItem(ContextCategory.UserState, name,
                    								new ImageArgIcon(iconForType(type)), itemMatch, this);
	        }
	        break;
	        
	        
	        case 7:
	        {
	            source = ContextCategory.UserEvent;
	            EventContext ec = (EventContext)this;
	            // Unlike state types, the label comes from the event's own name rather than from
	            // TaskerStates.
	            String label = ec.getName();
	            boolean itemMatch = ed.matches(label);
	
	            for (int i = 0; i < ec.getArgCount(); i++)
	            {
	                String argLabel = ec.getArgLabel(res, i);
	                String argDetail = ec.getArgString(res, i);

	                if (ed.matches(argLabel) || ed.matches(argDetail))
	                {
                        listItems.add(new ProjectListItem(ContextCategory.UserContextParam, argLabel + ": " + argDetail,
                        								true, ec.getTaskArg(i)));
	                }
	            }

                if (!aliasMatch && (itemMatch || descMatch || listItems.size() > 0))
                    listItem = new ProjectListItem(ContextCategory.UserEvent, label,
                    								new ImageArgIcon(iconForType(type)), itemMatch, this);
	        }
	        break;
        }


        // The label is the custom name, or empty when there is none, and the item counts as
        // matched only through aliasMatch.
        if (listItem == null && (aliasMatch || descMatch || listItems.size() > 0))
        {
            // no item match, but other matches
            String label = hasCustomName() ? getCustomName() : "";

            ImageArgIcon icon = new ImageArgIcon(iconForType(type));
            listItem = new ProjectListItem(source, label, icon, aliasMatch, this);
        }

        // listItem cannot be null here: a description match with no item is caught by the fallback
        // above, which also covers a non-empty child list below.
        if (descMatch)
            listItem.descriptionMatch = true;

        if (listItems.size() > 0)
            listItem.setChildren(listItems);

        return listItem;
    }
}
