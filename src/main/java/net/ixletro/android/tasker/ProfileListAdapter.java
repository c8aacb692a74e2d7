/*
 * Supplies rows for a list of profiles built from a TaskerData store, using the current filter and
 * sort mode; reloadProfiles rebuilds that list and notifies observers. getView binds each row
 * through a cached view holder. It sets the name, lock icon and slot button, up to four context
 * slots for non-exclusive profiles, and up to two task panels with an icon and up to three text
 * lines each. Listener objects built on every bind carry the row position back into the handlers
 * installed by setHandlers, which must be set before user input arrives. Display options such as
 * animation, pen and theme come from the shared preferences file.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ProfileListAdapter extends BaseAdapter 
{
	/**
	 * Passed to buildProfiles; setFilter changes it without rebuilding, so it takes effect on the
	 * next reload.
	 */
	private int filter = 0;	
	/**
	 * True only when the last reload used the User sort mode; it drives the drag margin and
	 * whether ProfileTouchListener forwards touches.
	 */
	boolean userSource;
	
	private TaskerData profileStore;
	
	protected ProfileClickHandler clickListener = null;
	protected ProfileSelectionHandler selectionHandler = null;
	protected ProfileDragHandler dragHandler = null;
	protected ProfileTouchHandler touchHandler = null;
	
	/**
	 * Replaced as a whole by each reload; positions and item ids both index into this list.
	 */
	List<TaskerProfile> profiles = new ArrayList<TaskerProfile>();
	private PackageManager packageManager;
	private LayoutInflater inflater;
	private Resources resources;
	private Context context;
	private SharedPreferences prefs;
		
	private Drawable timeIcon, locationIcon, eventIcon, stateIcon, dayIcon;
	
	public final void setFilter(int filter)
	{
		this.filter = filter;		
	}

	/**
	 * With reload false only the filter is stored and the rows keep showing the previous result.
	 */
	public final void updateFilter(int filter, ProfileSortMode sortMode, boolean reload)
	{
		setFilter(filter);
		if (reload)
			reloadProfiles(sortMode);
	}
	
	public final void setHandlers(ProfileDragHandler d, 
							ProfileSelectionHandler s,
							ProfileClickHandler c,
							ProfileTouchHandler t)
	{
		this.dragHandler = d;
		this.selectionHandler = s;
		this.clickListener = c;
		this.touchHandler = t;
	}
	
	public ProfileListAdapter(Context context_, 
			TaskerData profileStore_,
			int filter_, ProfileSortMode sortMode)
	{
		context = context_;
		profileStore = profileStore_;
		filter = filter_;
		
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        resources = context.getResources();
        
        timeIcon = resources.getDrawable(R.drawable.contexttime);
        locationIcon = resources.getDrawable(R.drawable.contextloc);
        eventIcon = resources.getDrawable(R.drawable.contextevent);
        stateIcon = resources.getDrawable(R.drawable.contextstate);
        dayIcon = resources.getDrawable(R.drawable.contextday);         
        
        prefs = context.getSharedPreferences(Constants.PREFS_FILE, Context.MODE_PRIVATE);

        
        // Builds the first list here, so rows exist before any handler is set.
        reloadProfiles(sortMode);
        
	}
	
	public final void reloadProfiles(ProfileSortMode sortMode)
	{
		// Set before the rebuild so the getView calls triggered by notifyDataSetChanged see the
		// new mode.
		userSource = sortMode == ProfileSortMode.User;
		
		profiles = profileStore.buildProfiles(resources, sortMode, filter);
		notifyDataSetChanged();			
	}
	
	/**
	 * Linear scan by profile id returning the first match, or -1 if none; for ids [5, 9, 2] and
	 * index 9 the result is 1.
	 */
	public final int positionOfIndex(int index)
	{
		int position = 0; 
		for (TaskerProfile p : profiles)
		{
			if (p.getId() == index)
				return position;
			position++;
		}
		
		return -1;
	}

	public final boolean isAnimationEnabled()
	{
		// Both flags default to true when the key has never been written.
		return prefs.getBoolean("anm", true);
	}
	
	public final boolean isPenEnabled()
	{
		return prefs.getBoolean("pen", true);
	}

	
	/**
	 * A label wins outright. Otherwise the name is followed by the description for codes 37 and
	 * 43. For other codes it is followed by each visible argument when showArgs is set, or by the
	 * first argument plus " ..." when any argument is visible. With showArgs, name X and visible
	 * args A and B give "X A, B", but a hidden first arg gives "X, B".
	 */
	private static String describeProfileItem(Resources r, TaskAction a, boolean showArgs)
	{
		String s;
		
		if (a.hasLabel())
			s = a.getLabel();
		else
		{
			s = a.getName();
			
			switch (a.getCode())
			{
			case 37:
			case 43:
				s += " " + a.getDescription(r);					
				break;
			default:
				if (showArgs)
				{
					for (int i = 0; i < a.getArgCount(); i++)
						if (a.isArgVisible(i))
							s += (i == 0 ? " " : ", ") + a.getArgText(r, i);					
				}
				else
				{
					// The compact form shows argument 0 even when it is not visible.
					if (a.getArgCount() > 0)
					{
						s += " "+a.getArgText(r, 0);
						if (a.hasVisibleArgs())
							s += " ...";								
					}
				}
			}
		}
		return s;
	}
	
	@Override
	public final int getCount()
	{
		return profiles.size();
	}
	@Override
	public final Object getItem(int position)
	{
		Object result = null;
		
		// Positions at or past the end log a warning and return null instead of throwing.
		if (position < getCount())
			result = profiles.get(position);
		else
			Logger.warn("ProfileListAdapter", "requesting item " + position+", there are only "+profiles.size()+" profiles");
		
		return result;
	}
	@Override
	public final long getItemId(int position)
	{
		// The id is the position itself, so ids shift whenever the list is reloaded or reordered.
		return position;
	}	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{		
		TaskerProfile profile = profiles.get(position);
						
		ProfileViewHolder holder;
		View view = convertView;
		
		// Only an exclusive profile with the pen pref off hides the slot button.
		boolean penEnabled = isPenEnabled() || !profile.isExclusive();
		
		// Child views are looked up once per new row and cached in the tag; recycled rows reuse
		// that holder, so the bind below sets text, listeners and visibility on every reused view.
		if (view == null)
		{
			view = inflater.inflate(R.layout.profile_list_item, null);
			
			holder = new ProfileViewHolder(this);
			
			holder.rowLayout = (LinearLayout)view.findViewById(R.id.list_item);
			
			// These sizes fix the row's capacity: four context slots and two task panels of three
			// lines each.
			holder.contextIcons = new ImageView[4];
			holder.taskIcons = new ImageView[2];
			holder.enterExitIcons = new ImageView[2];
			
			holder.contextTexts = new TextView[4];
			holder.taskTexts = new TextView[2][3];
			holder.contextLayouts = new LinearLayout[4];
			holder.taskLayouts = new LinearLayout[2];
			
			holder.taskProblemIcons = new ImageView[2];
			holder.contextProblemIcons = new ImageView[4];

			holder.profileName = (TextView)view.findViewById(R.id.profile_name);
			holder.indicatorLayout = (LinearLayout)view.findViewById(R.id.indicator_layout);

			holder.taskLayouts[0] = (LinearLayout)view.findViewById(R.id.task_layout_one);
			holder.taskLayouts[1] = (LinearLayout)view.findViewById(R.id.task_layout_two);
			holder.contextLayouts[0] = (LinearLayout)view.findViewById(R.id.context_layout_one);
			holder.contextLayouts[1] = (LinearLayout)view.findViewById(R.id.context_layout_two);
			holder.contextLayouts[2] = (LinearLayout)view.findViewById(R.id.context_layout_three);
			holder.contextLayouts[3] = (LinearLayout)view.findViewById(R.id.context_layout_four);

			holder.contextTexts[0] = (TextView)view.findViewById(R.id.context_text_one);
			holder.contextTexts[1] = (TextView)view.findViewById(R.id.context_text_two);
			holder.contextTexts[2] = (TextView)view.findViewById(R.id.context_text_three);
			holder.contextTexts[3] = (TextView)view.findViewById(R.id.context_text_four);

			holder.contextIcons[0] = (ImageView)view.findViewById(R.id.icon_one);
			holder.contextIcons[1] = (ImageView)view.findViewById(R.id.icon_two);
			holder.contextIcons[2] = (ImageView)view.findViewById(R.id.icon_three);
			holder.contextIcons[3] = (ImageView)view.findViewById(R.id.icon_four);

			holder.taskTexts[0][0] = (TextView)view.findViewById(R.id.task_text_one_line_one);				
			holder.taskTexts[0][1] = (TextView)view.findViewById(R.id.task_text_one_line_two);				
			holder.taskTexts[0][2] = (TextView)view.findViewById(R.id.task_text_one_line_three);				
			holder.taskTexts[1][0] = (TextView)view.findViewById(R.id.task_text_two_line_one);				
			holder.taskTexts[1][1] = (TextView)view.findViewById(R.id.task_text_two_line_two);				
			holder.taskTexts[1][2] = (TextView)view.findViewById(R.id.task_text_two_line_three);				

			holder.enterExitIcons[0] = (ImageView)(view.findViewById(R.id.icon_context_enter));
			holder.enterExitIcons[1] = (ImageView)(view.findViewById(R.id.icon_context_exit));
			
			holder.taskIcons[0] = (ImageView)(view.findViewById(R.id.task_icon_one));
			holder.taskIcons[1] = (ImageView)(view.findViewById(R.id.task_icon_two));
			
			holder.contextProblemIcons[0] = (ImageView)(view.findViewById(R.id.context_problem_icon_one));
			holder.contextProblemIcons[1] = (ImageView)(view.findViewById(R.id.context_problem_icon_two));
			holder.contextProblemIcons[2] = (ImageView)(view.findViewById(R.id.context_problem_icon_three));
			holder.contextProblemIcons[3] = (ImageView)(view.findViewById(R.id.context_problem_icon_four));
			
			holder.taskProblemIcons[0] = (ImageView)(view.findViewById(R.id.task_problem_icon_one));
			holder.taskProblemIcons[1] = (ImageView)(view.findViewById(R.id.task_problem_icon_two));

			holder.lockIcon = (ImageView)view.findViewById(R.id.icon_lock);
			holder.problemIcon = (ImageView)view.findViewById(R.id.problem_icon);
			holder.slotButton = (ImageButton)view.findViewById(R.id.icon_slot_one);
			holder.dragMargin = view.findViewById(R.id.drag_margin);

			view.setTag(holder);

		}
		else
			holder = (ProfileViewHolder)view.getTag();
		
		// Landscape shows every visible argument in task lines; portrait shows just the first
		// argument.
		boolean isListHorizontal = TaskerUtils.isLandscape(resources);
		
		ThemeUtils.applyBackBackground(prefs, holder.rowLayout, null, TaskerUtils.scaleToDensity(200));
		
		ListDragHelper.configureDragMargin(context, holder.dragMargin, userSource, parent.getWidth(), 
				52, 375809638);
		
		// The name is faded when not all tasks are enabled, green otherwise.
		if (!profile.allTasksEnabled())
			holder.profileName.setTextColor(ResourceUtils.getColor(resources, R.color.faded_text_orange_focused));
		else
			holder.profileName.setTextColor(ResourceUtils.getColor(resources, R.color.green_text_orange_focused));
		
		ThemeUtils.applyTextSize(prefs, holder.profileName);
		
		// Unnamed profiles show a generated description instead.
		holder.profileName.setText(profile.hasName() ? profile.getName() : profile.buildDescription(resources, true, false, false));

		final Context c = context;
		
		// Listeners are rebuilt on every bind because each captures the row position, which
		// changes when a view is recycled.
		holder.profileName.setOnTouchListener(new ProfileTouchListener(this, position));
		holder.profileName.setOnClickListener(new ProfileItemClickListener(this, position, c, holder, parent));
		holder.profileName.setOnLongClickListener(new ProfileItemLongClickListener(this, position));
			
		holder.profileName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		// The slot button gets a touch listener only when drag is unsupported; its click listener
		// is always set.
		if (!ListDragHelper.isDragSupported(context))
			holder.slotButton.setOnTouchListener(new SlotTouchListener(this, position));
		
		holder.slotButton.setOnClickListener(new SlotClickListener(this, position));
			
		// lock icon
		boolean locked = profile.isLocked();
		
		LockDialog.updateLockIconFromState(holder.lockIcon, locked, 
										   locked, LockDialog.hasPasscode(context), LockDialog.isUnlocked());
		
		holder.slotButton.setImageResource(profile.isRunnable() ? R.drawable.icon_not_success : R.drawable.profile_disabled_small);
		
		TaskerUtils.setVisibleFlag(holder.slotButton, penEnabled);

		// Each context kind is fetched once by the type code its cast shows, and the switch below
		// picks the matching variable for each context it walks.
		AppContext					a = (AppContext)profile.getTaskOfType(0);
		TimeRange					tm = (TimeRange)profile.getTaskOfType(1);
		GeoUtils					l = (GeoUtils)profile.getTaskOfType(3);
		EventContext			e = (EventContext)profile.getTaskOfType(7);
		TaskState				go = (TaskState)profile.getTaskOfType(4);
		TaskState				on = (TaskState)profile.getTaskOfType(5);
		TaskState				off = (TaskState)profile.getTaskOfType(6);
		DayState				da = (DayState)profile.getTaskOfType(2);

		int contextIndex = 0;
		
		boolean showLockIcon = false;
		
		// Exclusive profiles fill no context slots; a flagged context only raises the summary
		// problem icon.
		if (profile.isExclusive())
		{
			for (int i = 0; i < profile.getTaskCount(); i++)
				if (profile.getTask(i).isFlagged())
					showLockIcon = true;			
		}
		else
		{
			final Drawable normalBackground = ThemeUtils.getListItemDrawable(prefs);
	
			// Slots fill in task order from the first, each context taking the next slot.
			for (int subItemIndex = 0; subItemIndex < profile.getTaskCount(); subItemIndex++)
			{
				final TaskerContext subContext = profile.getTask(subItemIndex);
				final int subType = subContext.getType();
				
				holder.contextProblemIcons[contextIndex].setVisibility(subContext.isFlagged() ? View.VISIBLE : View.GONE);
				
				switch (subType)
				{
					case 0:
						if (a != null)
						{
							AppActionArg pa = new AppActionArg(a.getPackageName(), a.getClassName(), null);
							final Drawable icon = pa.getIcon(packageManager);
							if (icon == null)
								holder.contextIcons[contextIndex].setImageResource(R.drawable.icon_question);
							else
								holder.contextIcons[contextIndex].setImageDrawable(icon);
							holder.contextTexts[contextIndex].setText(a.hasCustomName() ? a.getCustomName() : a.getLabel(resources));
						}
						break;
					case 1:
						if (tm != null)
						{
							holder.contextIcons[contextIndex].setImageDrawable(timeIcon);
							holder.contextTexts[contextIndex].setText(tm.hasCustomName() ? tm.getCustomName() : tm.getLabel(resources));
						}
						break;
					case 2:
						if (da != null)
						{
							holder.contextIcons[contextIndex].setImageDrawable(dayIcon);
							holder.contextTexts[contextIndex].setText(da.hasCustomName() ? da.getCustomName() : da.getLabel(resources));
						}
						break;										
					case 3:
						if (l != null)
						{
							holder.contextIcons[contextIndex].setImageDrawable(locationIcon);
							holder.contextTexts[contextIndex].setText(l.hasCustomName() ? l.getCustomName() : l.getLabel(resources));
						}
						break;
					case 4:
					case 5:
					case 6:
					{
						// Types 4, 5 and 6 share this branch and select go, on or off
						// respectively.
						TaskState q = (subType == 4) ? go : ((subType == 5) ? on : off);
						if (q != null)
						{
							Drawable d = null;
							// Condition codes may supply a category icon; a non-condition code or
							// a null icon falls back to the generic state icon.
							if (TaskerStates.isCondition(q.getCode()))
								d = ActionAvailability.getCategoryIcon(ActionCategory.Condition, packageManager, q.getCode());
							if (d == null)
								d = stateIcon;
							
							holder.contextIcons[contextIndex].setImageDrawable(d);
							holder.contextTexts[contextIndex].setText(q.hasCustomName() ? q.getCustomName() : q.getLabel(resources));
						}
						break;
					}
					case 7:
						if (e != null)
						{
							holder.contextIcons[contextIndex].setImageDrawable(eventIcon);
							holder.contextTexts[contextIndex].setText(e.hasCustomName() ? e.getCustomName() : e.getLabel(resources));
						}
						break;
					default:
						Logger.warn("ProfileListAdapter", "getView: bad subcontext type");
						break;
				}
								
				holder.contextLayouts[contextIndex].setVisibility(View.VISIBLE);
				
				holder.contextLayouts[contextIndex].setBackgroundDrawable(normalBackground);	
				
				ImageView p = holder.contextIcons[contextIndex];
				// One runnable and listener pair serves both the slot layout and its icon, so
				// tapping either reports the same row and context type.
				Runnable q = new ContextIconRunnable(this, p);
				
				ContextClickListener l1 = new ContextClickListener(this, position, subType, p, q);
				ContextLongClickListener l2 = new ContextLongClickListener(this, position, subType, p, q);
				
				holder.contextLayouts[contextIndex].setOnClickListener(l1);
				holder.contextLayouts[contextIndex].setOnLongClickListener(l2);
				
				holder.contextIcons[contextIndex].setOnClickListener(l1);
				holder.contextIcons[contextIndex].setOnLongClickListener(l2);
				
				contextIndex++;
			}
		}
		
		// Unused slots are hidden so a recycled row does not keep contexts from another profile.
		for (int i = contextIndex; i < 4; i++)
			holder.contextLayouts[i].setVisibility(View.GONE);
		
		// tasks
		final Drawable normalBackground = ThemeUtils.getListItemDrawable(prefs);
		
		// Each task panel starts hidden and is shown only for a non-exclusive profile that has a
		// task id in that slot.
		for (int taskIndex = 0; taskIndex < 2; taskIndex++)
		{
			int visibility = View.GONE;
			if (profile.hasTaskId(taskIndex))
			{
				int taskId = profile.getTaskIdAt(taskIndex);				
				Task t = profileStore.getById(taskId);
				
				// The looked-up task is used without a null check, so every task id on the profile
				// must resolve in the store.
				if (t.hasProblem(context))
				{
					holder.taskProblemIcons[taskIndex].setVisibility(View.VISIBLE);
					showLockIcon = true; // re-use for any type of problem
				}
				else
					holder.taskProblemIcons[taskIndex].setVisibility(View.GONE);
			
				if (!profile.isExclusive())
				{
					visibility = View.VISIBLE;				
					ImageView p = holder.enterExitIcons[taskIndex];
					Runnable q = new ContextIconRunnable(this, p);
						
					ProfileClickListener l1 = new ProfileClickListener(this, position, taskIndex, p, q);
					ProfileLongClickListener l2 = new ProfileLongClickListener(this, position, taskIndex, p, q);
					
					holder.taskLayouts[taskIndex].setOnClickListener(l1);
					holder.taskLayouts[taskIndex].setOnLongClickListener(l2);
		
					holder.enterExitIcons[taskIndex].setOnClickListener(l1);
					holder.enterExitIcons[taskIndex].setOnLongClickListener(l2);
					
					// Only slot 1's enter/exit icon is chosen here, by hasEventTask; slot 0's icon
					// is not set in this method.
					if (taskIndex == 1)
						holder.enterExitIcons[taskIndex].setImageResource(profile.hasEventTask() ? R.drawable.context_enter : R.drawable.context_exit);
					
					// icon
					ImageArgIcon imageIcon = t.getIcon();
					
					Drawable d = null;
					
					// A custom icon is tried first; any exception while loading it leaves d null
					// and falls through.
					if (!imageIcon.isDefaultIcon())
					{
						try 
						{
							d = imageIcon.getDefaultDrawable(context, false);
						} catch (Exception ee) {}
					}
					
					// Without a custom icon, a first action with code 20 lends the icon of its
					// first argument; otherwise the icon is INVISIBLE, keeping its space in the
					// layout.
					if (d == null && t.getNumActions() > 0)
					{
						TaskAction a1 = t.getAction(0);
						if (a1.getCode() == 20)
							d = a1.getViewArg(0).getIcon(packageManager);
					}
					
					if (d == null)
						holder.taskIcons[taskIndex].setVisibility(View.INVISIBLE);
					else
					{
						holder.taskIcons[taskIndex].setImageDrawable(d);
						holder.taskIcons[taskIndex].setVisibility(View.VISIBLE);						
					}
					
					// text
					
					int[] taskLinevisibilities = { View.GONE, View.GONE, View.GONE };
					String[] taskTexts = { "", "", "" };
					
					// A named task uses one line. Otherwise up to three action summaries are
					// shown, and four or more actions turn the third line into "+"; five actions
					// show action 0, action 1 and "+".
					if (t.hasName())
					{
						taskLinevisibilities[0] = View.VISIBLE;
						taskTexts[0] = t.getName();
					}
					else
					{
						int numItems = t.getNumActions();
						if (numItems > 0)
						{
							taskLinevisibilities[0] = View.VISIBLE;
							taskTexts[0] = describeProfileItem(resources, t.getAction(0), isListHorizontal);
							if (numItems > 1)
							{
								taskLinevisibilities[1] = View.VISIBLE;
								taskTexts[1] = describeProfileItem(resources, t.getAction(1), isListHorizontal);
								if (numItems > 2)
								{
									taskLinevisibilities[2] = View.VISIBLE;
									if (numItems == 3)									
										taskTexts[2] = describeProfileItem(resources, t.getAction(2), isListHorizontal);
									else 
										taskTexts[2] = "+";
								}
							}
						}
					}
					
					// All three lines are written on every bind so hidden lines do not keep text
					// from an earlier row.
					for (int i2 = 0; i2 < 3; i2++)
					{
						holder.taskTexts[taskIndex][i2].setText(taskTexts[i2]);
						holder.taskTexts[taskIndex][i2].setVisibility(taskLinevisibilities[i2]);
					}
									
					holder.taskLayouts[taskIndex].setBackgroundDrawable(normalBackground);

					// the per-task problem icons are visible here, so the summary icon is not needed
					showLockIcon = false;
				}
			}
			holder.taskLayouts[taskIndex].setVisibility(visibility);
		}
				
		// Only exclusive profiles can reach here with the flag true, since every non-exclusive
		// task panel resets it and non-exclusive contexts never set it.
		holder.problemIcon.setVisibility(showLockIcon ? View.VISIBLE : View.GONE);
		
		return view;
	}
}
