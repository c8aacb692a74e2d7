package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The store of everything the user makes: projects, profiles, tasks and scenes. It is kept as one
 * packed store, in its text form, in the file DATA_FILE of the app's files dir: markDirty writes
 * it, load reads it. The UI edits one instance (getEditData) and the runner reads another
 * (getExeData), which is read afresh after each write. Tasks being made in an editor have
 * temporary ids (below -1) until they are merged in. A project index of -2 means all projects.
 */
public class TaskerData implements DataProvider
{
	private static final String TAG = "TaskerData";

	public static final String DATA_FILE = "data.xml";

	private static final String TYPE = "TaskerData";
	private static final int VERSION = 1;

	// the key the encrypted string arguments use
	private static final String OBFUSCATION_KEY = "!(%)(DJJJ!!";

	private static TaskerData editData = null;
	private static TaskerData exeData = null;
	private static int nextTemporaryId = -2;

	private final Context context;
	private final List<Project> projects = new ArrayList<Project>();
	private final Map<Integer, TaskerProfile> profiles = new LinkedHashMap<Integer, TaskerProfile>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private final Map<String, DisplayConfig> scenes = new LinkedHashMap<String, DisplayConfig>();

	/**
	 * An empty store.
	 */
	public TaskerData(Context context)
	{
		this.context = context.getApplicationContext();
	}

	// ---------------------------------------------------------------- instances and storage

	public static synchronized TaskerData getEditData(Context context)
	{
		if (editData == null)
			editData = load(context);
		return editData;
	}

	public static synchronized TaskerData getExeData(Context context)
	{
		if (exeData == null)
			exeData = load(context);
		return exeData;
	}

	/**
	 * A new instance read from the data file. A missing or unreadable file gives an empty store.
	 * A store without projects gets the unfiled project.
	 */
	public static TaskerData load(Context context)
	{
		TaskerData data = new TaskerData(context);
		File file = getDataFile(context);
		if (file.exists() && !data.readSD(file.getParentFile(), file.getName(), true, false))
			Logger.error(TAG, "load: unreadable data, starting empty");
		if (data.projects.isEmpty())
			data.projects.add(new Project(Project.getUnfiledName(context)));
		return data;
	}

	private static File getDataFile(Context context)
	{
		return new File(context.getFilesDir(), DATA_FILE);
	}

	/**
	 * Adds the data in dir/fileName to this store. Profile, task and scene ids or names already
	 * taken here are given new ones (scenes only with allowRename; otherwise they replace the
	 * store's scene), and references are moved along. The data form holds no settings, so
	 * keepAutoBackupSettings always holds. False, adding nothing, when the file is missing, not a
	 * data form, or holds a part that does not read (such as one of a newer version).
	 */
	public synchronized boolean readSD(File dir, String fileName, boolean keepAutoBackupSettings, boolean allowRename)
	{
		String text = TaskerUtils.readFileText(new File(dir, fileName));
		if (text == null)
			return false;

		// Everything is read before anything is added, so that a part refused by its type or
		// version check, or one that does not read, leaves this store as it was.
		List<Task> readTasks = new ArrayList<Task>();
		List<TaskerProfile> readProfiles = new ArrayList<TaskerProfile>();
		List<DisplayConfig> readScenes = new ArrayList<DisplayConfig>();
		List<Project> readProjects = new ArrayList<Project>();
		try
		{
			ActionDataReader root = new ActionDataReader(text);
			root.checkTypeAndVersion(TYPE, VERSION);
			for (int i = 0; root.readArg(ActionDataReader.argKey("task", i)) != null; i++)
				readTasks.add(new Task(root.readArg(ActionDataReader.argKey("task", i))));
			for (int i = 0; root.readArg(ActionDataReader.argKey("prof", i)) != null; i++)
				readProfiles.add(new TaskerProfile(context, root.readArg(ActionDataReader.argKey("prof", i)), -1));
			for (int i = 0; root.readArg(ActionDataReader.argKey("scene", i)) != null; i++)
				readScenes.add(new DisplayConfig(root.readArg(ActionDataReader.argKey("scene", i))));
			for (int i = 0; root.readArg(ActionDataReader.argKey("prj", i)) != null; i++)
				readProjects.add(new Project(root.readArg(ActionDataReader.argKey("prj", i))));
		}
		catch (IllegalArgumentException e)
		{
			Logger.error(TAG, "readSD: " + fileName + ": " + e.getMessage());
			ProfilePositions.clear();
			return false;
		}

		Map<Integer, Integer> taskIdMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> profileIdMap = new HashMap<Integer, Integer>();
		Map<String, String> sceneNameMap = new HashMap<String, String>();

		for (Task t : readTasks)
		{
			int oldId = t.getId();
			if (tasks.containsKey(oldId))
				t.setId(newTaskId());
			taskIdMap.put(oldId, t.getId());
			tasks.put(t.getId(), t);
		}

		for (TaskerProfile p : readProfiles)
		{
			int oldId = p.getId();
			if (profiles.containsKey(oldId))
				p.setProfileId(newProfileId(), "import");
			p.remapTaskTypes(taskIdMap);
			profileIdMap.put(oldId, p.getId());
			profiles.put(p.getId(), p);
		}

		for (DisplayConfig scene : readScenes)
		{
			String name = scene.getName();
			if (allowRename && scenes.containsKey(name))
			{
				String newName = name;
				for (int n = 2; scenes.containsKey(newName); n++)
					newName = name + n;
				scene.setName(newName);
				sceneNameMap.put(name, newName);
			}
			scenes.put(scene.getName(), scene);
		}

		for (Project p : readProjects)
		{
			remapIds(p.getTaskIds(), taskIdMap);
			remapIds(p.getProfileIds(), profileIdMap);
			List names = p.getSceneNames();
			for (int j = 0; j < names.size(); j++)
				if (sceneNameMap.containsKey(names.get(j)))
					names.set(j, sceneNameMap.get(names.get(j)));
			projects.add(p);
		}

		fileLegacyProfiles();
		return true;
	}

	private static void remapIds(List ids, Map<Integer, Integer> map)
	{
		for (int j = 0; j < ids.size(); j++)
			if (map.containsKey(ids.get(j)))
				ids.set(j, map.get(ids.get(j)));
	}

	/**
	 * Profiles saved by older forms carry list positions instead of a project: they go into the
	 * first project, in their old flat-list order.
	 */
	private void fileLegacyProfiles()
	{
		List<TaskerProfile> unfiled = new ArrayList<TaskerProfile>();
		for (TaskerProfile p : profiles.values())
			if (ProfilePositions.getPosition(p.getId(), -1) != -1 && getProjectIndexOfProfile(p.getId()) == -1)
				unfiled.add(p);

		if (!unfiled.isEmpty())
		{
			Collections.sort(unfiled, new Comparator<TaskerProfile>()
			{
				@Override
				public int compare(TaskerProfile a, TaskerProfile b)
				{
					return Integer.valueOf(ProfilePositions.getPosition(a.getId(), -1)).compareTo(ProfilePositions.getPosition(b.getId(), -1));
				}
			});
			if (projects.isEmpty())
				projects.add(new Project(Project.getUnfiledName(context)));
			for (TaskerProfile p : unfiled)
				projects.get(0).addProfile(p.getId());
		}
		ProfilePositions.clear();
	}

	private int getProjectIndexOfProfile(int profileId)
	{
		for (int i = 0; i < projects.size(); i++)
			if (projects.get(i).hasProfile(profileId))
				return i;
		return -1;
	}

	/**
	 * Writes the store to the data file. The runner's instance is dropped, so that it reads the
	 * new data on its next use, and the monitor is started or stopped for the enabled profiles.
	 */
	public synchronized void markDirty()
	{
		if (!writeSD(getDataFile(context).getParentFile(), DATA_FILE))
			Logger.error(TAG, "markDirty: failed to write " + DATA_FILE);

		synchronized (TaskerData.class)
		{
			if (exeData != this)
				exeData = null;
		}
		MonitorService.dataChanged(context);
	}

	/**
	 * Writes the whole store, in the form readSD reads, to dir/fileName. False when the write
	 * fails.
	 */
	public synchronized boolean writeSD(File dir, String fileName)
	{
		ActionDataReader root = new ActionDataReader(TYPE, VERSION);
		root.putList("prj", projects, 0);
		root.putList("prof", new ArrayList<TaskerProfile>(profiles.values()), 0);
		root.putList("task", new ArrayList<Task>(tasks.values()), 0);
		int i = 0;
		for (DisplayConfig scene : scenes.values())
			root.putChild(ActionDataReader.argKey("scene", i++), scene.createTab(0));
		return TaskerUtils.writeStringToFile(root.serialize(0), new File(dir, fileName), false);
	}

	/**
	 * Makes data the instance the UI edits (a restored backup, an auto-import).
	 */
	public static synchronized void replaceEditData(TaskerData data)
	{
		editData = data;
	}

	/**
	 * Sets up the key of the encrypted string arguments when it is not there yet.
	 */
	public static void handleMissingKey()
	{
		if (!StreamCrypt.ensureKey(OBFUSCATION_KEY, OBFUSCATION_KEY, "PBEWithMD5And128BitAES-CBC-OpenSSL", 1001))
			Logger.error(TAG, "handleMissingKey: no key");
	}

	/**
	 * Writes the definitions of all actions, events and states to fileName in the meta dir.
	 * Null when there is no meta dir or the write fails.
	 */
	public static File exportDataDefs(Resources res, String fileName, boolean forSystem)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<datadef>\n");
		ActionSpecs.appendXml(res, forSystem, sb);
		EventSpecs.appendEventXml(res, sb);
		TaskerStates.appendStatesXml(res, forSystem, sb);
		sb.append("</datadef>\n");
		return writeMetaFile(fileName, sb.toString());
	}

	/**
	 * Writes the codes of the actions, events and states this device can use to fileName in the
	 * meta dir. Null when there is no meta dir or the write fails.
	 */
	public static File writeCapabilities(String fileName)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<capabilities>\n");
		ActionSpecs.appendAvailableXml(sb);
		EventSpecs.appendEventStubXml(sb);
		TaskerStates.appendConditionsXml(sb);
		sb.append("</capabilities>\n");
		return writeMetaFile(fileName, sb.toString());
	}

	private static File writeMetaFile(String fileName, String text)
	{
		File dir = PortalManager.getMetaDir();
		if (dir == null)
			return null;
		File file = new File(dir, fileName);
		return TaskerUtils.writeStringToFile(text, file, false) ? file : null;
	}

	// ---------------------------------------------------------------- projects

	public synchronized void addProject(Project project)
	{
		projects.add(project);
	}

	/**
	 * Removes the project at index; its items stay in the store.
	 */
	public synchronized void removeProject(int index)
	{
		projects.remove(index);
	}

	public synchronized Project getProject(int index)
	{
		return projects.get(index);
	}

	public synchronized int getProjectCount()
	{
		return projects.size();
	}

	@Override
	public synchronized ArrayList getEntries()
	{
		return new ArrayList(projects);
	}

	@Override
	public synchronized int getCountFor(int projectIndex)
	{
		return projects.get(projectIndex).getItemCount();
	}

	// ---------------------------------------------------------------- profiles

	/**
	 * A profile whose id is taken gets a new one.
	 */
	public synchronized void addProfile(TaskerProfile profile)
	{
		if (profiles.containsKey(profile.getId()))
			profile.setProfileId(newProfileId(), "add");
		profiles.put(profile.getId(), profile);
	}

	public synchronized TaskerProfile getProfile(int id)
	{
		return profiles.get(id);
	}

	synchronized int newProfileId()
	{
		int max = 0;
		for (int id : profiles.keySet())
			max = Math.max(max, id);
		return max + 1;
	}

	/**
	 * The profiles of the project at index filter (all for any other filter), limited to the
	 * active or enabled ones for those modes, and sorted by the mode: by name, by first context,
	 * by id (creation order) or as the project lists them (User).
	 */
	public synchronized List<TaskerProfile> buildProfiles(Resources res, ProfileSortMode mode, int filter)
	{
		List<TaskerProfile> list = new ArrayList<TaskerProfile>();
		if (filter >= 0 && filter < projects.size())
		{
			for (Integer id : (List<Integer>) projects.get(filter).getProfileIds())
				if (profiles.containsKey(id))
					list.add(profiles.get(id));
		}
		else
			list.addAll(profiles.values());

		for (Iterator<TaskerProfile> it = list.iterator(); it.hasNext(); )
		{
			TaskerProfile p = it.next();
			if (((mode == ProfileSortMode.ActiveAlpha || mode == ProfileSortMode.ActiveContext) && !p.isActive())
				|| ((mode == ProfileSortMode.EnabledAlpha || mode == ProfileSortMode.EnabledContext) && !p.isActive2()))
				it.remove();
		}

		switch (mode)
		{
			case ActiveAlpha:
			case EnabledAlpha:
			case Alpha:
				Collections.sort(list, new ResourceNameComparator(this, res));
				break;
			case ActiveContext:
			case EnabledContext:
			case Context:
				Collections.sort(list, new Comparator<TaskerProfile>()
				{
					@Override
					public int compare(TaskerProfile a, TaskerProfile b)
					{
						if (a.getTaskCount() == 0 || b.getTaskCount() == 0)
							return Integer.valueOf(a.getTaskCount()).compareTo(b.getTaskCount());
						TaskerContext ca = a.getTask(0);
						TaskerContext cb = b.getTask(0);
						if (ca.getType() != cb.getType())
							return Integer.valueOf(ca.getType()).compareTo(cb.getType());
						return ca.compareTo(cb);
					}
				});
				break;
			case Creation:
				Collections.sort(list, new IdComparator(this));
				break;
			default:
				break;
		}
		return list;
	}

	/**
	 * Whether the profile with this id is switched on.
	 */
	@Override
	public synchronized boolean isEnabled(int id)
	{
		TaskerProfile p = profiles.get(id);
		return p != null && p.isActive2();
	}

	@Override
	public synchronized String getShortName(int id)
	{
		TaskerProfile p = profiles.get(id);
		return (p == null) ? null : p.getName2();
	}

	// ---------------------------------------------------------------- tasks

	/**
	 * A new task with a temporary id, not yet in any store.
	 */
	public static synchronized Task newTask()
	{
		return new Task(nextTemporaryId--);
	}

	public static boolean isTemporaryId(int id)
	{
		return id < -1;
	}

	private int newTaskId()
	{
		int max = 0;
		for (int id : tasks.keySet())
			max = Math.max(max, id);
		return max + 1;
	}

	/**
	 * Adds the task, first giving it a new id when it has none, a temporary one or a taken one.
	 */
	public synchronized void addTask(Task task)
	{
		if (task.getId() < 0 || tasks.containsKey(task.getId()))
			task.setId(newTaskId());
		tasks.put(task.getId(), task);
		markDirty();
	}

	/**
	 * Stores the task: it replaces the stored task of the same id, and a task with a temporary id
	 * is added with a new one.
	 */
	public synchronized void mergeTask(Task task)
	{
		if (task.getId() < 0)
			addTask(task);
		else
		{
			tasks.put(task.getId(), task);
			markDirty();
		}
	}

	/**
	 * Removes the profile and its place in its project.
	 */
	public synchronized void deleteProfile(int id)
	{
		profiles.remove(id);
		for (Project p : projects)
			p.removeProfile(id);
		markDirty();
	}

	/**
	 * Removes the task and every reference to it from profiles and projects.
	 */
	public synchronized void deleteTask(int id)
	{
		tasks.remove(id);
		for (TaskerProfile p : profiles.values())
			p.removeTaskId(id);
		for (Project p : projects)
			p.removeTask(id);
		markDirty();
	}

	/**
	 * Moves the task at oldId to newId, with the profile and project references to it. Nothing
	 * happens when there is no such task or newId is taken.
	 */
	public synchronized void reassignId(int oldId, int newId)
	{
		Task task = tasks.get(oldId);
		if (task == null || tasks.containsKey(newId))
			return;

		tasks.remove(oldId);
		task.setId(newId);
		tasks.put(newId, task);

		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(oldId, newId);
		for (TaskerProfile p : profiles.values())
			p.remapTaskTypes(map);
		for (Project p : projects)
			remapIds(p.getTaskIds(), map);
		markDirty();
	}

	/**
	 * Names the task and, for a project index of 0 or more, files it in that project. Returns how
	 * many other stored tasks already have that name.
	 */
	public synchronized int setTaskName(Task task, String name, int projectIndex)
	{
		task.setName(name);
		if (projectIndex >= 0)
			projects.get(projectIndex).addTask(task.getId());

		int existing = 0;
		for (Task t : tasks.values())
			if (t != task && t.getId() != task.getId() && t.hasName() && t.getName().equals(name))
				existing++;
		return existing;
	}

	public synchronized boolean isTaskLocked(int id)
	{
		Task t = tasks.get(id);
		return t != null && t.isLocked();
	}

	@Override
	public synchronized Task getById(int id)
	{
		return tasks.get(id);
	}

	@Override
	public synchronized boolean hasId(int id)
	{
		return tasks.containsKey(id);
	}

	@Override
	public synchronized Task findByName(String name)
	{
		for (Task t : tasks.values())
			if (t.hasName() && t.getName().equals(name))
				return t;
		return null;
	}

	/**
	 * Whether a task has this name.
	 */
	@Override
	public synchronized boolean hasName(String name)
	{
		return findByName(name) != null;
	}

	@Override
	public synchronized boolean isLocked(String name)
	{
		Task t = findByName(name);
		return t != null && t.isLocked();
	}

	@Override
	public synchronized ImageArgIcon getIconByName(String name)
	{
		Task t = findByName(name);
		return (t == null) ? null : t.getIcon();
	}

	@Override
	public synchronized String getDisplayName(int id)
	{
		Task t = tasks.get(id);
		return (t == null) ? null : t.getDescription();
	}

	@Override
	public synchronized ArrayList getAll()
	{
		return new ArrayList(tasks.values());
	}

	private List<Integer> taskIdsOf(int projectIndex)
	{
		if (projectIndex >= 0 && projectIndex < projects.size())
			return new ArrayList<Integer>((List<Integer>) projects.get(projectIndex).getTaskIds());
		return new ArrayList<Integer>(tasks.keySet());
	}

	/**
	 * The named tasks of a project (or all), in the project's order or by name.
	 */
	@Override
	public synchronized ArrayList listByTypeAndSource(int projectIndex, AlphaMode sortOrder)
	{
		ArrayList list = new ArrayList();
		for (int id : taskIdsOf(projectIndex))
		{
			Task t = tasks.get(id);
			if (t != null && t.hasName())
				list.add(t);
		}
		if (sortOrder == AlphaMode.Alpha)
			sortList(list);
		return list;
	}

	/**
	 * Sorts a list of tasks by name, ignoring case, and returns it.
	 */
	@Override
	public ArrayList sortList(ArrayList taskList)
	{
		Collections.sort(taskList, new AlphaNameComparator(this));
		return taskList;
	}

	/**
	 * The names of a list of tasks.
	 */
	@Override
	public ArrayList filterList(ArrayList taskList)
	{
		ArrayList names = new ArrayList();
		for (Object t : taskList)
			names.add(((Task) t).getName());
		return names;
	}

	/**
	 * All task names, by name.
	 */
	public synchronized List getNames()
	{
		return filterList(listByTypeAndSource(-2, AlphaMode.Alpha));
	}

	/**
	 * The ids of a project's tasks (all for -2), in ascending order when sorted.
	 */
	@Override
	public synchronized Set getIdSet(int projectIndex, boolean sorted)
	{
		Set ids = sorted ? new TreeSet() : new HashSet();
		ids.addAll(taskIdsOf(projectIndex));
		return ids;
	}

	/**
	 * The variable names used by a project's tasks and profiles (all for -2); local names only
	 * with locals.
	 */
	public synchronized Set getNames(int projectIndex, boolean locals)
	{
		Set names = new HashSet();
		for (int id : taskIdsOf(projectIndex))
		{
			Task t = tasks.get(id);
			if (t != null)
				t.addNames(false, names, locals, false);
		}

		Set<Integer> profileIds = (projectIndex >= 0 && projectIndex < projects.size())
			? projects.get(projectIndex).getProfileIdSet() : profiles.keySet();
		for (int id : profileIds)
		{
			TaskerProfile p = profiles.get(id);
			if (p == null)
				continue;
			for (int i = 0; i < p.getTaskCount(); i++)
				if (p.getTask(i) instanceof ArgSource)
					VariableUtil.collectArgNames((ArgSource) p.getTask(i), names, locals, false);
		}
		return names;
	}

	// ---------------------------------------------------------------- scenes

	/**
	 * Adds the scene, replacing a stored scene of the same name.
	 */
	public synchronized void putScene(DisplayConfig scene)
	{
		scenes.put(scene.getName(), scene);
	}

	/**
	 * Whether a scene has this name.
	 */
	@Override
	public synchronized boolean containsName(String name)
	{
		return scenes.containsKey(name);
	}

	@Override
	public synchronized DisplayConfig getNamedItem(String name)
	{
		return scenes.get(name);
	}

	/**
	 * Scene names of a project (all for -2; scenes in no project only with includeUnfiled), in the
	 * project's order or by name.
	 */
	@Override
	public synchronized ArrayList listByTypeFiltered(int projectIndex, AlphaMode sortOrder, boolean includeUnfiled)
	{
		ArrayList names = new ArrayList();
		if (projectIndex >= 0 && projectIndex < projects.size())
		{
			for (String name : (List<String>) projects.get(projectIndex).getSceneNames())
				if (scenes.containsKey(name))
					names.add(name);
		}
		else
		{
			for (String name : scenes.keySet())
			{
				boolean filed = false;
				for (Project p : projects)
					filed |= p.hasScene(name);
				if (filed || includeUnfiled)
					names.add(name);
			}
		}
		if (sortOrder == AlphaMode.Alpha)
			Collections.sort(names, new CaseInsensitiveComparator());
		return names;
	}

	/**
	 * The names of the scene's elements whose kind supports the action code.
	 */
	@Override
	public synchronized List listForName(String sceneName, int actionCode)
	{
		List names = new ArrayList();
		DisplayConfig scene = scenes.get(sceneName);
		for (int i = 0; i < scene.getElementCount(); i++)
		{
			TaskElement e = scene.getElement(i);
			if (TaskerUtils.indexOfInt(actionCode, TaskElement.getFieldIds(e.getType())) != -1)
				names.add(e.getNameAt(0));
		}
		return names;
	}

	/**
	 * Whether the scene has an element of this name.
	 */
	@Override
	public synchronized boolean isSameName(String sceneName, String elementName)
	{
		return scenes.get(sceneName).hasElement(elementName);
	}

	@Override
	public synchronized ElementType findPair(String sceneName, String elementName)
	{
		return scenes.get(sceneName).getElement(elementName).getType();
	}

	public synchronized boolean hasFixedSize(String sceneName)
	{
		return scenes.get(sceneName).isFixedSize();
	}

	public synchronized boolean hasInputElements(String sceneName)
	{
		DisplayConfig scene = scenes.get(sceneName);
		for (int i = 0; i < scene.getElementCount(); i++)
			if (scene.getElement(i).getType() == ElementType.TEXTEDIT)
				return true;
		return false;
	}

	/**
	 * A built-in scene name, or a task or scene name of this store, ignoring case.
	 */
	@Override
	public synchronized boolean isReserved(String lowerCase)
	{
		if (DialogFactory.isKnownLayoutName(lowerCase))
			return true;
		for (String name : scenes.keySet())
			if (name.equalsIgnoreCase(lowerCase))
				return true;
		for (Task t : tasks.values())
			if (t.hasName() && t.getName().equalsIgnoreCase(lowerCase))
				return true;
		return false;
	}

	/**
	 * Removes the scene and its name from every project.
	 */
	public synchronized void deleteScene(String name)
	{
		scenes.remove(name);
		for (Project p : projects)
			p.removeScene(name);
	}

	/**
	 * Gives the scene a new name, in the store and, at the same place, in the projects that list
	 * it.
	 */
	public synchronized void renameScene(String oldName, String newName)
	{
		DisplayConfig scene = scenes.remove(oldName);
		if (scene == null)
			return;
		scene.setName(newName);
		scenes.put(newName, scene);
		for (Project p : projects)
		{
			int pos = p.removeScene(oldName);
			if (pos != -1)
			{
				p.addScene(newName);
				p.moveScene(newName, pos);
			}
		}
	}

	// ---------------------------------------------------------------- references

	/**
	 * The profile, task or scene a project-level ref names; null for any other ref, a missing
	 * target, or a scene that is not an Entity.
	 */
	public synchronized Entity getEntity(TaskerRef ref)
	{
		switch (ref.getType())
		{
			case Profile:
				return profiles.get(ref.getIndex());
			case Task:
				return ref.hasNoName() ? tasks.get(ref.getIndex()) : findByName(ref.getName());
			case Scene:
			{
				Object scene = scenes.get(ref.getName());
				return (scene instanceof Entity) ? (Entity) scene : null;
			}
			default:
				return null;
		}
	}

	public synchronized boolean contains(TaskerRef ref)
	{
		return getEntity(ref) != null;
	}

	/**
	 * Whether the profile, task or scene a ref names is in this store.
	 */
	@Override
	public synchronized boolean isAllowed(TaskerRef ref)
	{
		switch (ref.getType())
		{
			case Profile:
				return profiles.containsKey(ref.getIndex());
			case Task:
				return ref.hasNoName() ? tasks.containsKey(ref.getIndex()) : hasName(ref.getName());
			case Scene:
				return scenes.containsKey(ref.getName());
			default:
				return false;
		}
	}
}
