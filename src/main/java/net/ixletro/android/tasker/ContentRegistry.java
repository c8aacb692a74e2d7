package net.ixletro.android.tasker;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Partial wake locks held under a key, so the CPU stays awake from an event until its handling is
 * done (content observer changes, scene start, the monitor's own work). One lock per key: a
 * second register of a held key keeps the one lock, and one release frees it.
 */
public final class ContentRegistry
{
	private static final String LOGTAG = "ContentRegistry";

	private static final Map locks = new HashMap();

	private ContentRegistry()
	{
	}

	public static void register(Context context, String key)
	{
		synchronized (locks)
		{
			PowerManager.WakeLock lock = (PowerManager.WakeLock) locks.get(key);
			if (lock == null)
			{
				PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, key);
				lock.setReferenceCounted(false);
				locks.put(key, lock);
			}
			lock.acquire();
			Logger.debug(LOGTAG, "acquired: " + key);
		}
	}

	public static boolean isRegistered(String key)
	{
		synchronized (locks)
		{
			return locks.containsKey(key);
		}
	}

	/**
	 * Releases and forgets the lock of key; nothing happens when none is held.
	 */
	public static void releaseWakeLock(Context context, String key)
	{
		synchronized (locks)
		{
			PowerManager.WakeLock lock = (PowerManager.WakeLock) locks.remove(key);
			if (lock != null)
			{
				if (lock.isHeld())
					lock.release();
				Logger.debug(LOGTAG, "released: " + key);
			}
		}
	}
}
