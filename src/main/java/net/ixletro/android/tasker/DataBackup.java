package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Backup and restore of the whole store: the backup is the store's data form in
 * <Tasker dir>/configs/user/backup.xml, written from the main menu or, every "lph" days
 * (main settings, 0 = never; the data portal turns it on when an app listens), automatically at
 * start, which then tells the listening apps (PortalManager.sendAutoBackupReady). A restore
 * replaces the edited store by the backup's content.
 */
public final class DataBackup
{
	private static final String LOGTAG = "Backup";

	public static final String BACKUP_DIR = "configs" + File.separator + "user";
	public static final String BACKUP_FILE = "backup.xml";

	/** Main settings key of the auto-backup period in days. */
	static final String KEY_AUTO_BACKUP_DAYS = "lph";
	/** Runtime settings key of the time of the last auto-backup. */
	static final String KEY_LAST_AUTO_BACKUP = "lastAutoBackup";

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private DataBackup()
	{
	}

	/**
	 * The backup dir, made when missing; null without external storage.
	 */
	public static File getBackupDir()
	{
		if (TaskerUtils.getExternalStorageDir() == null)
			return null;
		File dir = new File(TaskerUtils.getTaskerDir(), BACKUP_DIR);
		return TaskerUtils.mkdirIfNeeded(dir, false) ? dir : null;
	}

	public static File getBackupFile()
	{
		File dir = getBackupDir();
		return (dir == null) ? null : new File(dir, BACKUP_FILE);
	}

	/**
	 * Writes data to the backup file. Null when there is no backup dir or the write fails.
	 */
	public static File backup(TaskerData data)
	{
		File dir = getBackupDir();
		if (dir == null || !data.writeSD(dir, BACKUP_FILE))
		{
			Logger.error(LOGTAG, "backup: failed to write " + BACKUP_FILE);
			return null;
		}
		Logger.info(LOGTAG, "backup written to " + dir);
		return new File(dir, BACKUP_FILE);
	}

	/**
	 * Reads the backup into a new store, which becomes the edited store and is written as the
	 * app's data. Null, changing nothing, when the backup is missing or does not read.
	 */
	public static TaskerData restore(Context context)
	{
		File dir = getBackupDir();
		TaskerData restored = new TaskerData(context);
		if (dir == null || !restored.readSD(dir, BACKUP_FILE, true, false))
		{
			Logger.warn(LOGTAG, "restore: no readable backup in " + dir);
			return null;
		}
		if (restored.getProjectCount() == 0)
			restored.addProject(new Project(Project.getUnfiledName(context)));
		TaskerData.replaceEditData(restored);
		restored.markDirty();
		return restored;
	}

	/**
	 * Writes the auto-backup when its period has passed since the last one, and tells the apps
	 * listening for it.
	 */
	public static void checkAutoBackup(Context context, TaskerData data)
	{
		int days = TaskerUtils.getMainPrefs(context).getInt(KEY_AUTO_BACKUP_DAYS, 0);
		if (days <= 0)
			return;
		SharedPreferences runtime = TaskerUtils.getRuntimePrefs(context);
		long now = System.currentTimeMillis();
		if (now - runtime.getLong(KEY_LAST_AUTO_BACKUP, 0) < days * DAY_MILLIS)
			return;
		File file = backup(data);
		if (file != null)
		{
			runtime.edit().putLong(KEY_LAST_AUTO_BACKUP, now).commit();
			if (PortalManager.hasAutoBackupListener(context.getPackageManager()))
				PortalManager.sendAutoBackupReady(context, file);
		}
	}
}
