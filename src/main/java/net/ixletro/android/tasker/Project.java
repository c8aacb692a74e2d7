/*
 * Holds a project's members: profile ids, task ids and scene names, each list in the user's order.
 * It also holds the name and description with their privacy, the icon, the sort modes, the lock
 * flag, extras, and the created and modified times. Changes to membership, name, icon or sort
 * modes refresh modifiedDate, but setLocked and setExtras do not. createTab writes every field
 * into an ActionDataReader and the reading constructor parses one back, and copy is built on that
 * round trip. collectItems widens the members to the references they link to.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Project implements TabFactory
{
	private static final String TAG = "Project";

	/**
	 * Only written out when true and when createTab's flag 2 is clear, so a missing "lock" key
	 * reads back as false.
	 */
	private boolean locked = false;
	private ImageArgIcon icon = null;

	/**
	 * These defaults are the starting values and also decide what createTab leaves out: a mode
	 * equal to its default is never written, and reading falls back to it.
	 */
	public static final ProfileSortMode defaultProfileSort = ProfileSortMode.User;
	public static final AlphaMode defaultTaskSort = AlphaMode.User;
	public static final AlphaMode defaultSceneSort = AlphaMode.User;

	private ProfileSortMode profileSort = defaultProfileSort;
	private AlphaMode       taskSort    = defaultTaskSort;
	private AlphaMode       sceneSort   = defaultSceneSort;

	/**
	 * Raw lists: profile and task ids hold Integer and scene names hold String. The add methods
	 * never insert a duplicate, and list order is the order the user arranged.
	 */
	private List profileIds = new ArrayList();
	private List taskIds    = new ArrayList();
	private List sceneNames = new ArrayList();

	private String     name = null;
	private String     descr = null;
	private Visibility namePrivacy = Visibility.Unset;
	private Visibility descrPrivacy = Visibility.Unset;

	private ConfigItem extras = null;

	private long createdDate;
	private long modifiedDate;

	/**
	 * Written into each ActionDataReader by createTab and checked by the reading constructor
	 * before any field is read.
	 */
	public static int getVersion() { return 1; }

	public int getTaskCount()
	{
		return taskIds.size();
	}

	private int indexOfProfile(int profId)
	{
		return TaskerUtils.indexOfInteger(profId, profileIds);
	}

	private int indexOfTask(int taskId)
	{
		return TaskerUtils.indexOfInteger(taskId, taskIds);
	}

	private int indexOfScene(String sceneName)
	{
		return TaskerUtils.indexOfObject(sceneName, sceneNames);
	}

	/**
	 * Works in two passes. The first gathers a ref for every member plus whatever the icon
	 * references. The second adds each ref and, for project-level refs that td contains, every ref
	 * its entity links to. Refs missing from td are still returned. This loop does not expand the
	 * refs that getAllLinked returns.
	 */
	public Set<TaskerRef> collectItems(PackageManager pm, TaskerData td)
	{
		Set<TaskerRef> toScan = new HashSet<TaskerRef>();
		for (int id : (List<Integer>) profileIds)
			toScan.add(new TaskerRef(RefType.Profile, id));
		for (int id : (List<Integer>) taskIds)
			toScan.add(new TaskerRef(RefType.Task, id));
		for (String sceneName : (List<String>) sceneNames)
			toScan.add(new TaskerRef(RefType.Scene, sceneName));
		if (hasIcon())
			getOrCreateIcon().collectReferences(toScan);

		Set<TaskerRef> all = new HashSet<TaskerRef>();
		for (TaskerRef item : toScan)
		{
			all.add(item);
			if (item.isProjectLevel() && td.contains(item))
			{
				Entity pr = td.getEntity(item);
				for (TaskerRef pritem : pr.getAllLinked(pm, td))
					all.add(pritem);
			}
		}
		return all;
	}

	public Project(String name)
	{
		setName(name);
		createdDate = System.currentTimeMillis();
	}

	public Project(ActionDataReader se)
	{
		// The type and version are checked first, before any key is read. Missing dates default to
		// the time of loading.
		se.checkTypeAndVersion(getTypeName(), getVersion());

		modifiedDate = se.getLong("mdate", System.currentTimeMillis());
		createdDate  = se.getLong("cdate", System.currentTimeMillis());
		locked = se.getBoolean("lock", false);

		// An unknown name here makes valueOf throw IllegalArgumentException out of the
		// constructor, unlike psort below.
		if (se.has("tsort"))
			taskSort = AlphaMode.valueOf(se.getString("tsort"));

		/* unknown values fall back to the default */
		if (se.has("psort"))
		{
			String ps = se.getString("psort");
			try { profileSort = ProfileSortMode.valueOf(ps); }
			catch (IllegalArgumentException e) { Logger.warn(TAG, "bad profile sort: " + ps + ", setting default"); }
		}

		if (se.has("ssort"))
			sceneSort = AlphaMode.valueOf(se.getString("ssort"));

		// A missing name becomes "" rather than null. A missing descr stays null, so createTab
		// leaves it out again.
		name = se.getStringOrDefault("name", "");
		String nvis = se.getAttribute("name", "privacy");
		if (nvis != null)
			namePrivacy = PortalManager.parseVisibility(nvis);

		descr = se.getStringOrDefault("descr", null);
		String dvis = se.getAttribute("descr", "privacy");
		if (dvis != null)
			descrPrivacy = PortalManager.parseVisibility(dvis);
		
		if (se.has("icon"))
			icon = new ImageArgIcon(se.readArg("icon"));

		// Parses the comma-joined form that createTab writes, for example "3,7,12" gives [3, 7,
		// 12]. A non-numeric entry makes Integer.parseInt throw NumberFormatException.
		if (se.has("pids"))
		{
			String pids = se.getString("pids");
			for (String id : pids.split(","))
				profileIds.add(Integer.parseInt(id));
		}

		if (se.has("tids"))
		{
			String tids = se.getString("tids");
			for (String id : tids.split(","))
				taskIds.add(Integer.parseInt(id));
		}

		if (se.has("scenes"))
		{
			for (String id : se.getString("scenes").split(","))
				sceneNames.add(id);
		}

		// Extras are read after all the named keys, mirroring ConfigItem.addToState being called
		// last in createTab.
		extras = ConfigItem.fromState(se);
	}

	public boolean isLocked()
	{
		return locked;
	}

	/**
	 * Returns null when the editor's filter neither matches the name nor accepts the user-project
	 * category, so callers must handle null. match tells the item whether the name itself matched.
	 */
	public ProjectListItem createListItem(Resources res, Editor editor)
	{
		ImageArgIcon icon = null;
		ProjectListItem item = null;

		boolean editable = editor.matchesCategory(res, ContextCategory.UserProject);
		boolean match = editor.matches(name);
		if (match || editable)
		{
			item = new ProjectListItem(ContextCategory.UserProject,
					name, hasIcon() ? getOrCreateIcon() : icon, match,
					this);
			if (editable)
				item.editable = true;
		}
		return item;
	}

	/**
	 * Unlike createListItem, always returns an item, with match false; only the editable flag
	 * depends on the editor.
	 */
	public ProjectListItem createSimpleListItem(Resources res, Editor editor)
	{
		ProjectListItem item = new ProjectListItem(
			ContextCategory.UserProject, name,
			hasIcon() ? getOrCreateIcon() : null, false, this);
			if (editor.matchesCategory(res, ContextCategory.UserProject))
				item.editable = true;
		return item;
	}

	public void setName(String name)
	{
		this.name = name;
		modifiedDate = System.currentTimeMillis();
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean hasIcon()
	{
		return icon != null;
	}

	/**
	 * Creates an empty icon on first use, after which hasIcon is true. Callers that only read,
	 * such as collectItems and the list item builders, check hasIcon first so they don't create
	 * one.
	 */
	public ImageArgIcon getOrCreateIcon()
	{
		if (icon == null)
			icon = new ImageArgIcon();
		return icon;
	}

	public void setIcon(ImageArgIcon icon)
	{
		Logger.debug(TAG, "set icon, null ? " + (icon == null));
		this.icon = icon;
		modifiedDate = System.currentTimeMillis();
	}

	@Override
	public Object clone() { return copy(); }

	public Project copy()
	{
		// Serialising with flags 0 and parsing back gives new lists and keeps both dates and the
		// lock. The copy shares no list with this project.
		return new Project(createTab(0));
	}

	static public String getUnfiledName(Context c)
	{
		return ResourceUtils.getString(c, R.string.project_name_unfiled, new Object[0]);
	}

	static public String getTypeName()
	{
		return "Project";
	}

	public static File getProjectsDir()
	{
		return new File(TaskerUtils.getTaskerDir(), "projects");
	}

	public void setExtras(ConfigItem extras)
	{
		this.extras = extras;
	}

	public ConfigItem getExtras()
	{
		return extras;
	}

	@Override
	public ActionDataReader createTab(int flags)
	{
		// Only values that differ from their defaults are written: non-Unset privacy, non-null
		// descr and non-default sort modes. The reading constructor restores any omitted key to
		// its default.
		ActionDataReader se = new ActionDataReader(getTypeName(), getVersion());
		se.putString("name", name);

		if (namePrivacy != Visibility.Unset)
			se.setAttribute("name", "privacy", namePrivacy.toString());

		if (descr != null)
			se.putString("descr", descr);

		if (descrPrivacy != Visibility.Unset)
			se.setAttribute("descr", "privacy", descrPrivacy.toString());
		
		se.putLong("cdate", createdDate);

		if (profileSort != defaultProfileSort)
			se.putString("psort", profileSort.toString());
		if (taskSort != defaultTaskSort)
			se.putString("tsort", taskSort.toString());
		if (sceneSort != defaultSceneSort)
			se.putString("ssort", sceneSort.toString());

		// flag 2 leaves out the modification date and lock state
		if ((flags & 2) == 0)
		{
			se.putLong("mdate", modifiedDate);
			if (locked)
				se.putBoolean("lock", locked);
		}

		if (hasIcon())
			se.putChild("icon", icon.createTab(0));

		// Lists are written only when non-empty. Splitting an empty string on "," yields one empty
		// entry, which Integer.parseInt would reject when the project is read back.
		if (profileIds.size() > 0)
			se.putString("pids", TaskerUtils.joinChars(profileIds, ','));
		if (taskIds.size() > 0)
			se.putString("tids", TaskerUtils.joinChars(taskIds, ','));
		if (sceneNames.size() > 0)
			se.putString("scenes", TaskerUtils.joinChars(sceneNames, ",".charAt(0)));

		ConfigItem.addToState(se, extras);

		return se;
	}

	public boolean hasScene(String scene)
	{
		return indexOfScene(scene) != -1;
	}

	/**
	 * A duplicate name returns early and leaves modifiedDate unchanged.
	 */
	public void addScene(String scene)
	{
		for (String s : (List<String>) sceneNames)
			if (scene.equals(s))
				return;
		sceneNames.add(scene);
		modifiedDate = System.currentTimeMillis();
	}

	/**
	 * newPos counts positions after the scene is taken out. For example, [a,b,c] with a moved to 2
	 * becomes [b,c] and then [b,c,a]. An unknown scene changes nothing, and a newPos past the
	 * shortened list makes List.add throw.
	 */
	public void moveScene(String scene, int newPos)
	{
		int pos = indexOfScene(scene);
		if (pos != -1)
		{
			sceneNames.remove(pos);
			sceneNames.add(newPos, scene);
			modifiedDate = System.currentTimeMillis();
		}		
	}

	// returns prior position
	public int removeScene(String scene)
	{
		for (int i=0; i<sceneNames.size(); i++)
		{
			if (((String) sceneNames.get(i)).equals(scene))
			{
				sceneNames.remove(i);
				modifiedDate = System.currentTimeMillis();
				return i;
			}
		}
		return -1;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasProfile(int id)
	{
		return indexOfProfile(id) != -1;
	}

	public void addProfile(int id)
	{
		for (int pid : (List<Integer>) profileIds)
			if (id == pid)
				return;
		profileIds.add(id);
		modifiedDate = System.currentTimeMillis();
	}

	public void moveProfile(int id, int newPos)
	{
		int pos = indexOfProfile(id);
		if (pos != -1)
		{
			profileIds.remove(pos);
			profileIds.add(newPos, id);
			modifiedDate = System.currentTimeMillis();
		}
	}

	/**
	 * modifiedDate is refreshed only when an entry is removed; an absent id changes nothing.
	 */
	public void removeProfile(int id)
	{
		for (int i=0; i<profileIds.size(); i++)
		{
			if (((Integer) profileIds.get(i)).intValue() == id)
			{
				profileIds.remove(i);
				modifiedDate = System.currentTimeMillis();
			}
		}
	}

	/**
	 * The new id takes the old one's position. Nothing happens when oldId is absent, and newId is
	 * not checked against ids already present.
	 */
	public void replaceProfile(int oldId, int newId)
	{
		int pos = indexOfProfile(oldId);
		if (pos != -1)
		{
			profileIds.set(pos, newId);
			modifiedDate = System.currentTimeMillis();
		}
	}

	public boolean hasTask(int id)
	{
		return indexOfTask(id) != -1;
	}

	public void removeTask(int id)
	{
		for (int i=0; i<taskIds.size(); i++)
		{
			if (((Integer) taskIds.get(i)).intValue() == id)
			{
				taskIds.remove(i);
				modifiedDate = System.currentTimeMillis();
			}
		}
	}

	public void addTask(int id)
	{
		for (int tid : (List<Integer>) taskIds)
			if (id == tid)
				return;
		taskIds.add(id);
		modifiedDate = System.currentTimeMillis();
	}

	public void moveTask(int id, int newPos)
	{
		int pos = indexOfTask(id);
		if (pos != -1)
		{
			taskIds.remove(pos);
			taskIds.add(newPos, id);
			modifiedDate = System.currentTimeMillis();
		}
	}

	/**
	 * Returns a fresh HashSet of Integer ids, so changing it does not touch the project, but the
	 * user's order is lost.
	 */
	public Set getTaskIdSet()
	{
		Set ts = new HashSet();
		for (int tid : (List<Integer>) taskIds)
			ts.add(tid);
		return ts;
	}

	public Set getProfileIdSet()
	{
		Set ps = new HashSet();
		for (int pid : (List<Integer>) profileIds)
			ps.add(pid);
		return ps;
	}

	public Set getSceneNameSet()
	{
		Set ps = new HashSet();
		for (String sn : (List<String>) sceneNames)
			ps.add(sn);
		return ps;
	}

	/**
	 * Only profiles are cleared; tasks, scenes, name, icon and sort modes stay.
	 */
	public void clearProfiles()
	{
		profileIds.clear();
		modifiedDate = System.currentTimeMillis();
	}

	public void clearAll()
	{
		profileIds.clear();
		taskIds.clear();
		sceneNames.clear();
		modifiedDate = System.currentTimeMillis();
	}

	public void setSceneSort(AlphaMode sceneSort)
	{
		this.sceneSort = sceneSort;
		modifiedDate = System.currentTimeMillis();
	}

	public AlphaMode getSceneSort()
	{
		return sceneSort;
	}

	public void setTaskSort(AlphaMode taskSort)
	{
		this.taskSort = taskSort;
		modifiedDate = System.currentTimeMillis();
	}

	public AlphaMode getTaskSort()
	{
		return taskSort;
	}

	public void setProfileSort(ProfileSortMode profileSort)
	{
		this.profileSort = profileSort;
		modifiedDate = System.currentTimeMillis();
	}

	public ProfileSortMode getProfileSort()
	{
		return profileSort;
	}

	/**
	 * Returns the live list, so a caller's changes alter the project directly without refreshing
	 * modifiedDate.
	 */
	public List getProfileIds()
	{ 
		return profileIds;
	}	

	public List getTaskIds()
	{
		return taskIds;
	}	

	public List getSceneNames()
	{
		return sceneNames;
	}	

	/**
	 * Counts all members across the three lists, for example 2 profiles, 3 tasks and 1 scene give
	 * 6.
	 */
	public int getItemCount()
	{
		return profileIds.size() + taskIds.size() + sceneNames.size();
	}
}
