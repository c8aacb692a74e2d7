/*
 * Publishes files to other installed apps through three broadcasts: capabilities, data definitions
 * and automatic backups. Each broadcast carries a content URI with read access granted. Before
 * sending capabilities or definitions, the code asks the package manager whether any receiver
 * listens for that action, and skips the file work when none does. The auto-backup broadcast is
 * sent without that check. The static initialized flag makes checkInitCapabilities act once per
 * process, while reinitPackage repeats the capabilities broadcast whenever it is called. A
 * separate path stores an auto-import file name and checksum in runtime prefs, and
 * importAutoConfig later verifies, reads and deletes that file and clears the pair.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public final class PortalManager
{
	public static final String BROADCAST_DEFS_READY = "net.ixletro.android.tasker.actions.DEFINITIONS_READY";
	public static final String BROADCAST_AUTO_BACKUP_READY = "net.ixletro.android.tasker.actions.AUTO_BACKUP_READY";
	public static final String BROADCAST_CAPABILITIES_READY = "net.ixletro.android.tasker.actions.CAPABILITIES_READY";

	public static final String LOGGING_COMPONENT = "Portal";
	
	/**
	 * Process-wide and set only by checkInitCapabilities, never reset here, so every later call in
	 * the same process just logs and returns.
	 */
	public static boolean initialized = false;
	
	public static int getVisibilityIcon(Visibility v)
	{
		// Any value other than Public, including Unset and null, gets the private icon.
		return v == Visibility.Public ? R.drawable.zzzb_public_small : R.drawable.zzzb_private_small;
	}
	
	private static Intent createFileIntent(String action, File file)
	{
		Intent intent = new Intent(action);
		// a file: URI may not leave an app of this target SDK: the provider's content URI, read granted
		intent.setData(PortalFileProvider.getUri(file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;		
	}
	
	public static File getMetaDir()
	{
		return TaskerUtils.getTaskerCacheFile("meta");
	}
	
	public static File getAutoImportDir()
	{
		return TaskerUtils.getTaskerCacheFile("auto-import");
	}
	
	public static Visibility oppositeVisibility(Visibility v)
	{
		// Unset and null both map to Public, since only Public itself maps to Private.
		return (v == Visibility.Public ? Visibility.Private : Visibility.Public);
	}
	
	public static Visibility parseVisibility(String s)
	{
		// Compares against the enum constant names, case-sensitively; null, empty or any other
		// text yields Unset rather than an exception.
		if (Visibility.Private.toString().equals(s))
			return Visibility.Private;
		else if (Visibility.Public.toString().equals(s))
			return Visibility.Public;
		else 
			return Visibility.Unset;
	}
	
	public static void checkInitCapabilities(Context context)
	{
		Logger.info(LOGGING_COMPONENT, "checkWriteInitCapabilities: already done: "+initialized);
		
		// The flag is set even when Kid.isKidApp is true or no capabilities listener exists, so
		// neither case is retried through this method; reinitPackage is the path that sends again.
		if (!initialized)
		{
			Logger.info(LOGGING_COMPONENT, "init");
			
			if (!Kid.isKidApp(context))
				sendCapabilitiesReady(context);
		
			initialized = true;
		}
	}
	
	public static void reinitPackage(Context context)
	{
		Logger.info(LOGGING_COMPONENT, "packageReinit");
		// Runs regardless of the initialized flag and leaves it unchanged.
		sendCapabilitiesReady(context);
		enableAutoBackupsIfListening(context);
	}
	
	public static void sendAutoBackupReady(Context context, File file)
	{
		context.sendBroadcast(createFileIntent(BROADCAST_AUTO_BACKUP_READY, file));
	}
	
	public static final void recordImportDetails(Context context, String filename, String checksum)
	{
		// An empty name or checksum aborts with a warning and leaves any earlier stored pair
		// untouched; otherwise both keys go in one commit, so importAutoConfig finds them
		// together.
		if (TextUtils.isEmpty(filename))
			Logger.warn(LOGGING_COMPONENT, "recordImportDetails: empty filename");
		else if (TextUtils.isEmpty(checksum))
			Logger.warn(LOGGING_COMPONENT, "recordImportDetails: empty checksum");
		else
		{
			Logger.info(LOGGING_COMPONENT, "recordImportDetails: "+filename+" / "+checksum);
			SharedPreferences.Editor editor = TaskerUtils.getRuntimePrefs(context).edit();
			editor.putString("autoImportFile", filename);
			editor.putString("autoImportSum", checksum);
			editor.commit();
		}
	}
	
	public static void enableAutoBackupsIfListening(Context context)
	{
		PackageManager pm = context.getPackageManager();
		if (hasAutoBackupListener(pm))
		{
			SharedPreferences prefs = TaskerUtils.getMainPrefs(context);
			
			final int FREQUENCY_NONE = 0;
			final int FREQUENCY_DAILY = 1;
			
			// lph holds the backup frequency in the main prefs; only the value 0 is raised to
			// daily (1), so any frequency already chosen is kept, and nothing changes when no
			// listener is installed.
			int lph = prefs.getInt("lph", FREQUENCY_NONE);
			if (lph == FREQUENCY_NONE)
			{
				Logger.info(LOGGING_COMPONENT, "autobackups disabled, have listener, enable now");
				prefs.edit().putInt("lph", FREQUENCY_DAILY).commit();
			}
		}
	}
	
	private static boolean hasDefinitionsListener(PackageManager pm)
	{
		// The root-directory File only serves to build an intent with the same action, data and
		// flag as a real broadcast for the receiver query; it is never sent.
		return TaskerUtils.hasReceiver(pm, createFileIntent(BROADCAST_DEFS_READY, new File(File.separator)));
	}
	
	public static void sendDefinitionsReady(Context context)
	{
		PackageManager pm = context.getPackageManager();
		if (hasDefinitionsListener(pm))
		{
			// The exported name carries the package suffix from PackageUtil; a null result means
			// nothing is broadcast and nothing is logged.
			File defsFile = TaskerData.exportDataDefs(context.getResources(), "datadef.xml." + PackageUtil.getPackageSuffix(pm, context.getPackageName()), false);
			if (defsFile != null)
			{
				Logger.info(LOGGING_COMPONENT, "sendDefsReadyIntent "+BROADCAST_DEFS_READY);
				context.sendBroadcast(createFileIntent(BROADCAST_DEFS_READY, defsFile));
			}
		}
		else
			Logger.info(LOGGING_COMPONENT, "checkWriteDataDefs: skip, no listener");	
	}

	public static boolean hasAutoBackupListener(PackageManager pm)
	{
		return TaskerUtils.hasReceiver(pm, createFileIntent(BROADCAST_AUTO_BACKUP_READY, new File(File.separator)));
	}

	private static boolean hasCapabilitiesListener(PackageManager pm)
	{
		return TaskerUtils.hasReceiver(pm, createFileIntent(BROADCAST_CAPABILITIES_READY, new File(File.separator)));
	}
	
	private static void sendCapabilitiesReady(Context context)
	{
		PackageManager pm = context.getPackageManager();	
		if (hasCapabilitiesListener(pm))
		{
			// A null file means no broadcast and no log line.
			File capFile = TaskerData.writeCapabilities("capabilities.xml");
			if (capFile != null)
			{
				Logger.info(LOGGING_COMPONENT, "sendCapabilitiesReadyIntent "+BROADCAST_CAPABILITIES_READY);
				context.sendBroadcast(createFileIntent(BROADCAST_CAPABILITIES_READY, capFile));
			}
		}
		else
			Logger.info(LOGGING_COMPONENT, "checkWriteCapabilities: skip, no listener");		
	}

	public static final TaskerData importAutoConfig(Context context)
	{
		TaskerData autoImportConfig = null;
		
		SharedPreferences prefs = TaskerUtils.getRuntimePrefs(context);
		// Only the file-name key is tested; if the checksum key were absent, checksum is null and
		// any computed hash counts as a mismatch.
		if (prefs.contains("autoImportFile"))
		{
			String filename = prefs.getString("autoImportFile", null);
			String checksum = prefs.getString("autoImportSum", null);
						
			File autoImportDir = PortalManager.getAutoImportDir();
			Logger.info(LOGGING_COMPONENT, "have import details: file: "+filename+" checksum: "+checksum);
			// With a null import directory nothing is read, but the stored pair is still removed
			// below, so the import is dropped rather than retried.
			if (autoImportDir != null)
			{
				File importFile = new File(autoImportDir, filename);
				Logger.info(LOGGING_COMPONENT, "importFile: "+importFile);
				
				if (!importFile.exists())
					Logger.warn(LOGGING_COMPONENT, "importConfig: file doesn't exist: "+importFile);
				else if (!importFile.isFile())
					Logger.warn(LOGGING_COMPONENT, "importConfig: not a file: "+importFile);
				else
				{
					String computedChecksum = Digests.sha1OfFile(importFile);
					if (computedChecksum == null)
						Logger.error(LOGGING_COMPONENT, "importConfig: failed to calculate SHA1 but continuing");
					
					// A null hash skips verification and the file is read anyway; only a computed
					// hash that differs from the stored one blocks the read, after which control
					// still reaches the delete.
					if (computedChecksum != null && !computedChecksum.equals(checksum))
						Logger.warn(LOGGING_COMPONENT, "importConfig: checksum mismatch: stated: "+checksum+" calculated: "+computedChecksum);
					else
					{
						TaskerData importConfig = new TaskerData(context);
						
						boolean keepAutoBackupSettings = true;
						boolean allowRename = false;
						// The two flags are passed to readSD by name; on success the data is
						// marked dirty and becomes the return value, on failure the result stays
						// null.
						if (importConfig.readSD(autoImportDir, filename, keepAutoBackupSettings, allowRename))
						{
							Logger.info(LOGGING_COMPONENT, "finished reading config from SD");
							importConfig.markDirty();
							autoImportConfig = importConfig;
						}
						else
							Logger.error(LOGGING_COMPONENT, "failed to read auto-import config");
					}

					// The file is deleted after any attempt, whether read, rejected or failed, so
					// the same file is not processed on a later call.
					if (!importFile.delete())
						Logger.error(LOGGING_COMPONENT, "failed to delete import file");
				}
			}
			
			// remove regardless
			prefs = TaskerUtils.getRuntimePrefs(context);
			SharedPreferences.Editor e = prefs.edit();
			e.remove("autoImportFile");
			e.remove("autoImportSum");
			e.commit();
		}
		return autoImportConfig;
	}
	
	public static boolean hasAllListeners(PackageManager pm)
	{
		boolean haveCapListener = hasCapabilitiesListener(pm);
		boolean haveDefListener = hasDefinitionsListener(pm);
		boolean haveBackupListener = hasAutoBackupListener(pm);

		Logger.info(LOGGING_COMPONENT, "have: " +
				"cap: " + haveCapListener + 
				" def " + haveDefListener + 
				" back " + haveBackupListener);

		// All three lookups run before the test so the log line reports each one.
		return haveCapListener && haveDefListener && haveBackupListener;
	}
}
