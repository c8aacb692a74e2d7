/*
 * Models a profile that holds a priority, a cooldown in seconds, a bit set of flags, two task id
 * slots and a list of context objects, each identified by an integer type. Instances are filled
 * from an ActionDataReader by loadFromPacked and written back by createTab, and the copying
 * constructor round-trips the source through createTab(0). The repeat count and the limited state
 * are not fields: they live in two SharedPreferences files keyed by the profile id as a decimal
 * string. Anything that changes the id must therefore move those entries, as setProfileId does.
 * Cooldown checks compare a caller-supplied millisecond timestamp with the system clock.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskerProfile extends Entity implements TabFactory
{
    private Context context;
    private int id;
    private int priority;
    private int cooldownSeconds = 0;
    /**
     * Two task slots, where -1 marks an empty slot; hasTaskId, getTaskIds and createTab all test
     * against -1.
     */
    private int[] taskIds = new int[] { -1, -1 };

    /**
     * Bit set: 1 active, 2 exclusive, 4 dismiss, 8 set when not shown, 0x10 set when not visible
     * in the list.
     */
    private int flags = 0;

    public TaskerProfile(Context context, int id)
    {
        this.id = id;
        // The application context is kept, so the preference lookups below do not hold onto a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        // The default priority is 5, which is the value createTab omits and loadFromPacked falls
        // back to.
        priority = 5;
    }

    /**
     * Field initializers run before any constructor body, so this list already exists when
     * loadFromPacked appends contexts to it.
     */
    private List tasks = new ArrayList();

    public TaskerProfile(Context context, ActionDataReader packedObject, int id)
    {
        // An id of -1 means the id stored in the packed data is used.
        loadFromPacked(context, packedObject, id == -1 ? packedObject.getInt("id") : id, "new form po");
    }

    public TaskerProfile(TaskerProfile source, int id)
    {
        super();
        // clone
        loadFromPacked(source.context, source.createTab(0), id, "new from prof");
    }

    public static File getProfilesDir()
    {
        return new File(TaskerUtils.getTaskerDir(), "profiles");
    }

    private void setFlag(int flag, boolean on)
    {
        if (on)
            flags |= flag;
        else
            flags &= ~flag;
    }

    private void loadFromPacked(Context context, ActionDataReader po, int id, String call)
    {
        // The data is expected to carry the type name Profile at version 2.
        po.checkTypeAndVersion("Profile", 2);
        super.load(po);

        this.context = context;
        // The id must be assigned before the limit and repeat calls below, because those
        // preferences are keyed by it.
        this.id = id;

        flags = po.getInt("flags", 0);

        int formVersion = po.getVersion();

        // Data older than version 2 gets bit 0x10 set, so isVisibleInList returns false for it.
        if (formVersion < 2)
            flags |= 0x10;

        // exclusive and dismiss flags may also be stored as separate keys
        {
            // These separate keys override the flag bits read above; they match what createTab
            // writes when mode bit 2 is set.
            if (po.has("clp"))
                setFlag(2, po.getBoolean("clp", false));

            if (po.has("dod"))
                setFlag(4, po.getBoolean("dod", false));

            priority = po.getInt("pri", 5);
            // "cld" is converted from minutes, while "cldm" is taken as seconds; for example cld=3
            // gives 180 seconds.
            if (po.has("cld"))
                cooldownSeconds = 60 * po.getInt("cld");
            else
                cooldownSeconds = po.getInt("cldm", 0);

            // in kid mode a limit setting that is already stored is kept
            if(Kid.isKidApp(context))
            {
                // Limited is set only when the limit preferences hold no entry yet for this id.
                if(!getLimitPrefs().contains(Integer.toString(this.id)))
                    if(po.has("limit"))
                    {
                        String reason = "pcaux/" + call;
                        setLimited(true);
                    }
            }
            else
            {
                if(po.has("limit"))
                {
                    String reason = "pcaux/" + call;
                    setLimited(true);
                }
            }


            // The repeat count goes straight to the count preferences under this id.
            if (po.has("repeats"))
                setRepeatCount(po.getInt("repeats"));
        }

        // Contexts are read from consecutive argKey("con", i) entries until one is missing.
        // Unknown class names are logged and skipped, and invalid event contexts are dropped.
        int stateCount = 0;
        int i = 0;
        while (true)
        {
            ActionDataReader poc = po.readArg(ActionDataReader.argKey("con", i));
            if (poc == null)
                break;

            String className = poc.getClassName();
            if(className.startsWith(AppContext.elementName()))
            {
                AppContext ac = new AppContext(poc);
                tasks.add(ac);
            }
            else if (className.startsWith(TimeRange.getTag()))
                tasks.add(new TimeRange(poc));
            else if (className.startsWith(DayState.getTypeName()))
                tasks.add(new DayState(poc));
            else if (className.startsWith(GeoUtils.elementName()))
                tasks.add(new GeoUtils(poc));
            else if (className.startsWith(EventContext.elementName()))
            {
                EventContext eventContext = new EventContext(poc);
                if (!eventContext.isInvalid())
                    tasks.add(eventContext);
            }
            else if (className.startsWith(TaskState.elementTag()))
            {
                TaskState task = new TaskState(poc);
                // State contexts get types in the order they are read: the first gets 4, the
                // second 5, the third 6.
                task.setType(stateCount + 4);
                tasks.add(task);
                stateCount++;
            }
            else
                Logger.error("TaskerProfile", "TaskerProfile(PackedObject): bad subcontext");
            i++;
        }

        for (int j = 0; j < 2; j++)
        {
            String taskElement = ActionDataReader.argKey("mid", j);
            // A missing mid key leaves its slot empty as -1.
            taskIds[j] = po.getInt(taskElement, -1);
        }

        if (po.has("ct")) // old tab position
        {
            int oldTab = po.getInt("ct");
            int oldPosition = po.getInt("ctp", -1);

            // The old tab position is recorded only for a tab index of 0 or more.
            if (oldTab >= 0)
            {
                Logger.debug("TaskerProfile", "pid: " + this.id + ": oldTab " + oldTab + " old pos " + oldPosition + " app: " + hasTask(0));
                ProfilePositions.setPosition(this.id, oldTab, oldPosition);
            }
        }

        if (po.has("ftp"))
        {
            int pos = po.getInt("ftp", -1);
            // The flat position is stored with tab -1.
            ProfilePositions.setPosition(this.id, -1, pos);
            Logger.debug("TaskerProfile", "pid: " + this.id + ": flat pos: " + pos);
        }
    }

    private int indexOfTaskType(int type)
    {
        // Returns the index of the first context with the given type, or -1 when none matches.
        int index = -1;
        for (int i = 0; i < tasks.size(); i++)
        {
            if (((TaskerContext) tasks.get(i)).getType() == type)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public static String getTypeName()
    {
        return "Profile";
    }

    public static int getTypeId()
    {
        return 2;
    }

    // moves state contexts down into free lower type slots
    public final void fixMisplacedTasks()
    {
        // Each pass moves a state at type 6 or 5 down by one when the lower type is free. For
        // example, states at 5 and 6 end up at 4 and 5 after two passes. A moved state is re-added
        // at the end of the list.
        for (int i = 0; i < TaskerContext.stateSlotCount(); i++)
        {
            for (int type = 6; type > 4; type--)
            {
                if (!hasTask(type) || hasTask(type - 1))
                    continue;
                TaskState state = (TaskState) removeTask(type);
                state.setType(type - 1);
                putTask(state);

            }

        }

    }

    public final int getId()
    {
        return id;
    }

    public final int getTaskIdCount()
    {
        // Counts the filled slots, so the result ranges from 0 to 2.
        int cnt = 0;
        if (hasTaskId(0))
            cnt++;
        if (hasTaskId(1))
            cnt++;
        return cnt;
    }

    public final boolean isExclusive()
    {
        return (flags & 2) > 0;
    }

    public final boolean toggleExclusive()
    {
        setFlag(2, !isExclusive());
        return isExclusive();
    }

    public final int getRepeatCount()
    {
        // Reads the repeat count from the count preferences; a missing entry counts as 0.
        String profIdString = Integer.toString(id);
        return getCountPrefs().getInt(profIdString, 0);
    }

    public final boolean isRunnable()
    {
        // An unlimited profile can always run; a limited one can run only while repeats remain.
        return !isLimited() || (getRepeatCount() > 0);
    }

    public final boolean isLimited()
    {
        String profIdString = Integer.toString(id);
        return getLimitPrefs().getBoolean(profIdString, false);
    }

    public final boolean consumeRepeat()
    {
        boolean wasLimitCleared = false;

        // Nothing changes unless the profile is limited and its count is above 0.
        if (isLimited())
        {
            SharedPreferences prefs = getCountPrefs();
            String profIdString = Integer.toString(id);

            int limit = prefs.getInt(profIdString, 0);
            if (limit > 0)
            {
                limit--;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(profIdString, limit);
                editor.commit();
                // Returns true only on the step that takes the count to 0; for example, a count of
                // 1 becomes 0 and returns true. The 0 is stored as a value, whereas
                // setRepeatCount(0) removes the key.
                wasLimitCleared = limit == 0;
            }
        }

        return wasLimitCleared;
    }

    public final void resetRepeats()
    {
        setRepeatCount(0);
    }

    public final void clearLimit()
    {
        setLimited(false);
    }

    private SharedPreferences getCountPrefs()
    {
        return context.getSharedPreferences(Constants.REPEAT_COUNT_PREFS, 0);
    }

    private SharedPreferences getLimitPrefs()
    {
        return context.getSharedPreferences(Constants.LIMIT_PREFS, 0);
    }

    public final boolean hasCooldown()
    {
        return cooldownSeconds != 0;
    }

    public final String getStatusText()
    {
        // Returns an empty string while the cooldown and priority both have their default values.
        return (cooldownSeconds <= 0) && (priority == 5) ? "" :
                "Priority: " + priority + " CoolDown: " + cooldownSeconds;
    }

    public final void enableExclusive()
    {
        setFlag(2, true);
    }

    public final boolean hasEventTask()
    {
        boolean yes = false;

        Iterator it = tasks.iterator();
        while (it.hasNext())
        {
            TaskerContext taskCon = (TaskerContext) it.next();

            int taskType = taskCon.getType();
            // An event context has type 7. A type 1 context counts only when it is an all-day
            // TimeRange, since type 1 is cast to TimeRange here.
            if ((taskType == 7) ||
                    (taskType == 1 && ((TimeRange) taskCon).isAllDay()))
            {
                yes = true;
                break;
            }
        }

        return yes;
    }

    public final int[] getTaskIds()
    {
        int ids[];
        boolean firstTask = hasTaskId(0);
        boolean secondTask = hasTaskId(1);
        // Returns only the filled slots in slot order; for example, slots {-1, 12} give {12}.
        if (firstTask)
            if (secondTask)
                ids = (new int[]
                        {
                                taskIds[0], taskIds[1]
                        });
            else
                ids = (new int[]
                        {
                                taskIds[0]
                        });
        else
        if (secondTask)
            ids = (new int[]
                    {
                            taskIds[1]
                    });
        else
            ids = new int[0];
        return ids;
    }

    public final String getDescription(Resources res)
    {
        String description;

        // Without a name, the description joins each context's custom name or label with commas
        // and no spaces.
        if (hasName())
            description = getName();
        else
        {
            description = "";
            for (int i = 0; i < tasks.size(); i++)
            {
                TaskerContext tc = (TaskerContext) tasks.get(i);
                if (i > 0)
                    description += ",";
                description += tc.hasCustomName() ? tc.getCustomName() : tc.getLabel(res);
            }
        }

        return description;
    }

    public final String buildDescription(Resources res, boolean useCustomName, boolean listInColumn, boolean showType)
    {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < getTaskCount(); i++)
        {
            if (i > 0)
            {
                // In column mode each entry goes on its own line and starts with a tab; otherwise
                // entries are joined by ", ".
                if (listInColumn)
                    builder.append("\n");
                else
                    builder.append(", ");
            }

            TaskerContext taskerContext = getTask(i);
            if (listInColumn)
                builder.append("\t");
            if (useCustomName && taskerContext.hasCustomName())
                builder.append(taskerContext.getCustomName());
            else
            {
                if (showType)
                    builder.append(TaskerContext.nameForType(res, taskerContext.getType())).append(": ");

                // Type 7 is treated as an EventContext and the state types as TaskState, each
                // building its own text; other types use their label.
                if (taskerContext.getType() == 7)
                    builder.append(((EventContext) taskerContext).buildDescription(res, showType));
                else if (TaskerContext.isStateType(taskerContext.getType()))
                    builder.append(((TaskState) taskerContext).buildDescription(res, showType));
                else
                    builder.append(taskerContext.getLabel(res));
            }
        }

        return builder.toString();
    }

    public final boolean isActive2()
    {
        return (flags & 1) > 0;
    }

    @Override
    public final Set getLinkedItems(PackageManager pm)
    {
        Set itemSet = new HashSet();

        // Each filled task slot becomes a linked Task reference; empty slots are skipped because
        // getTaskIds leaves them out.
        for (int taskId : getTaskIds())
            itemSet.add(new TaskerRef(EntityType.Task, taskId));

        return itemSet;
    }

    @Override
    public final EntityType getType()
    {
        return EntityType.Profile;
    }

    public final String getName2()
    {
        return hasName() ? getName() : String.valueOf(id);
    }

    public final ProjectListItem buildTree(Resources res, Editor filter)
    {
        ProjectListItem profileTree = null;

        // A profile node is created when the category filter matches or the profile's own name
        // matches. Otherwise one is created lazily for the first context match, and null is
        // returned when nothing matches.
        boolean includeByCategory = filter.matchesCategory(res, ContextCategory.UserProfile);
        boolean profileMatch = hasName() && filter.matches(getName());

        if (includeByCategory || profileMatch)
            profileTree = new ProjectListItem(ContextCategory.UserProfile, hasName() ? getName() : ResourceUtils.getString(res, 1757, new Object[0]), profileMatch, this);

        for (int i = 0; i < getTaskCount(); i++)
        {
            TaskerContext task = getTask(i);

            ProjectListItem contextTree = task.search(res, filter);
            if (contextTree != null)
            {
                if (profileTree == null)
                    profileTree = buildEmptyTree(res, filter);
                profileTree.addChild(contextTree);
            }
        }

        // When includeByCategory is true, profileTree was already created above, so this does not
        // dereference null.
        if (includeByCategory)
            profileTree.highlighted = true;

        return profileTree;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final int getCooldown()
    {
        return cooldownSeconds;
    }

    public final boolean isShown()
    {
        return (flags & 8) == 0;
    }

    public final boolean isVisibleInList()
    {
        return (flags & 0x10) == 0;
    }

    public final boolean isDismissFlagSet()
    {
        return (flags & 4) > 0;
    }

    public final void setPriority(int priority)
    {
        this.priority = priority;
    }

    public final void setTaskId(int n, int id)
    {
        taskIds[n] = id;
    }

    public final void setProfileId(int id, String call)
    {
        // Both preference entries are keyed by the id: they are read under the old id, cleared
        // there, and written back under the new id. For example, moving from id 3 to 8 with 2
        // repeats removes key "3" and writes 2 under "8".
        int repCt = getRepeatCount(); // preserve repeat count and profile limit
        boolean hadLimit = isLimited();
        clearLimit();
        resetRepeats();

        this.id = id;

        setRepeatCount(repCt);
        String reason = "setID/" + call;
        setLimited(hadLimit);
    }

    public final void linkTasks(PackageManager pm, DataProvider dataProvider)
    {
        for (int i = 0; i < tasks.size(); i++)
            ((TaskerContext) tasks.get(i)).resolve(pm, dataProvider);

    }

    public final void remapTaskTypes(Map map)
    {
        for (int i = 0; i < 2; i++)
        {
            // Only filled slots are remapped. The lookup boxes the id as an Integer, so the map
            // keys must be Integers to match.
            if (!hasTaskId(i))
                continue;
            int origId = taskIds[i];
            if (map.containsKey(origId))
            {
                int mappedId = (Integer) map.get(origId);
                Logger.debug("TaskerProfile", "profile: " + getName2() + ": remap task type " + i + ", " + origId + " -> " + mappedId);
                taskIds[i] = mappedId;
            }
        }

    }

    public final void putTask(TaskerContext tc)
    {
        // Replaces the first context of the same type, or appends one when the type is absent.
        int index = indexOfTaskType(tc.getType());
        if (index == -1)
            tasks.add(tc);
        else
            tasks.set(index, tc);
    }

    public final boolean isCoolingDown(long stamp)
    {
        return getCooldownRemaining(stamp) > 0L;
    }

    public final long getCooldownRemaining(long stamp)
    {
        long remaining;
        // The stamp is in milliseconds. The cooldown is multiplied by 1000L so the product is
        // computed in long arithmetic.
        long nowTime = System.currentTimeMillis();
        long endTime = cooldownSeconds * 1000L + stamp;

        // A clock behind the stamp yields 0, with a warning only when the gap is a second or more.
        if (nowTime < stamp)
        {
            if ((stamp - nowTime) >= 1000)
                Logger.warn("TaskerProfile",
                        "prof " + getName2() +
                                " nowTime (" + nowTime + ") < lastActiveTime (" + stamp + ") (time set backwards ?), return 0 cooldown");
            remaining = 0;
        } else
            remaining = endTime - nowTime;

        return remaining;
    }

    public final ProjectListItem buildEmptyTree(Resources res, Editor filter)
    {
        ProjectListItem profileTree = new ProjectListItem(ContextCategory.UserProfile, hasName() ? getName() : ResourceUtils.getString(res, 1757, new Object[0]), false, this);
        // The node itself is never marked as a name match; only the category filter highlights it.
        if (filter.matchesCategory(res, ContextCategory.UserProfile)) // if user category being filtered, highlight
            profileTree.highlighted = true;
        return profileTree;
    }

    public final void setCooldown(int cooldown)
    {
        cooldownSeconds = cooldown;
    }

    public final TaskerContext getTask(int n)
    {
        return (TaskerContext) tasks.get(n);
    }

    public final void setActiveFlag(boolean active)
    {
        setFlag(1, active);
    }

    public final int takeTaskId(int n)
    {
        // Returns the slot's id and leaves the slot empty (-1).
        int ret = taskIds[n];
        taskIds[n] = -1;
        return ret;
    }

    public final void setDismissFlag(boolean enabled)
    {
        setFlag(4, enabled);
    }

    public final void removeTaskId(int id)
    {
        // Clears every slot holding the id, so both slots are cleared when they share it.
        for (int i = 0; i < taskIds.length; i++)
            if (taskIds[i] == id)
                takeTaskId(i);

    }

    public final void setHiddenFlag(boolean enabled)
    {
        // The bit is inverted: enabling clears bit 8, which makes isShown return true.
        setFlag(8, !enabled);
    }

    public final TaskerContext removeTask(int type)
    {
        TaskerContext tc = null;

        // Removes and returns the first context of the type, or null when there is none.
        for (int i = 0; i < tasks.size(); i++)
            if (((TaskerContext) tasks.get(i)).getType() == type)
            {
                tc = (TaskerContext) tasks.remove(i);
                break;
            }

        return tc;
    }

    public final void setSkipFlag(boolean enabled)
    {
        // The bit is inverted: enabling clears bit 0x10, which makes isVisibleInList return true.
        setFlag(16, !enabled);
    }

    public final int getTaskType(int index)
    {
        return ((TaskerContext) tasks.get(index)).getType();
    }

    private int countDirtyTasks()
    {
        int dirty = 0;

        // Counts contexts whose dirty state is set; setAllTasksEnabled sets that state, so the
        // count serves as the enabled count.
        for (int i = 0; i < tasks.size(); i++)
        {
            TaskerContext tc = (TaskerContext) tasks.get(i);
            if (tc.isDirty())
                dirty++;
        }

        return dirty;
    }

    public final void setExclusiveFlag(boolean enabled)
    {
        setFlag(2, enabled);
    }

    public final void setAllTasksEnabled(boolean enable)
    {
        for (int i = 0; i < tasks.size(); i++)
        {
            TaskerContext tc = (TaskerContext) tasks.get(i);
            tc.setDirty(enable);
        }
    }

    public final void setLimited(boolean setLimited)
    {
        // Commits at once, storing the value under the current id.
        getLimitPrefs().edit().putBoolean(Integer.toString(id), setLimited).commit();
    }

    public final int countDisabledTasks()
    {
        return getTaskCount() - countDirtyTasks();
    }

    public final boolean hasTaskId(int n)
    {
        return taskIds[n] != -1;
    }

    public final boolean hasTask(int type)
    {
        return getTaskOfType(type) != null;
    }

    public final boolean allTasksEnabled()
    {
        return countDirtyTasks() == tasks.size();
    }

    public final void refreshTasks()
    {
        for (int i = 0; i < tasks.size(); i++)
            ((TaskerContext) tasks.get(i)).clearDirty();

    }

    public final int getTaskCount()
    {
        return tasks.size();
    }

    public final TaskerContext getTaskOfType(int type)
    {
        int index = indexOfTaskType(type);
        if (index >= 0)
            return (TaskerContext) tasks.get(index);
        else
            return null;
    }

    public final int getTaskListSize()
    {
        return tasks.size();
    }

    @Override
    public final ActionDataReader createTab(int mode)
    {
        // Mode bits decide the output: bit 2 writes exclusive and dismiss as separate keys and
        // drops bit 2 from the written flags, and bit 1 adds the limit and repeat keys.
        ActionDataReader packedObject = new ActionDataReader("Profile", 2);

        super.save(packedObject, mode);

        int f = flags;

        if((mode & 2) > 0)
        {
            // exclusive and dismiss are written as separate keys instead of flag bits
            f &= ~2;

            if (isExclusive()) packedObject.putBoolean("clp", true);
            if (isDismissFlagSet()) packedObject.putBoolean("dod", true);
        }

        // Default values (flags 0, priority 5, cooldown 0) are omitted; loadFromPacked restores
        // the same defaults when the keys are missing.
        if (f > 0)
            packedObject.putInt("flags", f);

        packedObject.putInt("id", id);

        if (priority != 5)
            packedObject.putInt("pri", priority);

        if (cooldownSeconds != 0)
            packedObject.putInt("cldm", cooldownSeconds);

        if((mode & 1) > 0) {
            if (isLimited())
                packedObject.putBoolean("limit", isLimited());

            if (getRepeatCount() > 0)
                packedObject.putInt("repeats", getRepeatCount());
        }

        for (int i = 0; i < 2; i++)
        {
            if (taskIds[i] != -1)
            {
                packedObject.putInt(ActionDataReader.argKey("mid", i), taskIds[i]);
            }
        }


        String contextElement = "con";
        // Contexts are written as a list under "con", which loadFromPacked reads back entry by
        // entry.
        packedObject.putList(contextElement, tasks, mode);
        return packedObject;
    }

    public final int getTaskIdAt(int n)
    {
        return taskIds[n];
    }

    public final void setRepeatCount(int count)
    {
        SharedPreferences.Editor editor = getCountPrefs().edit();
        String profIdString = Integer.toString(id);

        // A count of 0 removes the key rather than storing 0; getRepeatCount still reads it as 0.
        if (count == 0)
            editor.remove(profIdString);
        else
            editor.putInt(profIdString, count);

        editor.commit();
    }
}
