package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The context monitor. It keeps the device values that state contexts are matched against
 * (int and boolean value slots, the screen, the cell, the foreground app), runs the timers 0-10
 * of TimerHandler, listens to the phone state, the light and proximity sensors and the system
 * broadcasts, and on each change has the profiles evaluated again. Internal events (variable set
 * or cleared, ...) come in through handleIntent.
 */
public class MonitorService extends Service
{
	private static final String LOGTAG = "M";

	/** timer ids of TimerHandler */
	static final int TIMER_APP_CHECK = 0;
	static final int TIMER_GPS_TIMEOUT = 1;
	static final int TIMER_NET_TIMEOUT = 2;
	static final int TIMER_WIFI_CHECK = 3;
	static final int TIMER_USER_ABSENT = 4;
	static final int TIMER_WIFI_WAIT = 5;
	static final int TIMER_GPS = 6;
	static final int TIMER_WIFI_SCAN_TIMEOUT = 7;
	static final int TIMER_USER_ABSENT_WAKELOCK = 8;
	static final int TIMER_LOCATION_CHECK = 9;
	static final int TIMER_WAKE_RESET = 10;

	static final String[] timerNames = { "appCheck", "gpsTimeout", "netTimeout", "wifiCheck", "userAbsent", "wifiWait",
			"gps", "wifiScanTimeout", "userAbsentWakelock", "locationCheck", "wakeReset" };

	/** ms from start to ding, by timer id */
	private static final long[] timerDelays = { 2000L, 60000L, 30000L, 120000L, 60000L, 500L, 90000L, 20000L, 10000L,
			30000L, 5000L };

	private static final String USER_ABSENT_WAKELOCK = "Tasker.UserAbsentWakelock";

	/** value slots: signal level, proximity near, light level */
	static final int SLOT_SIGNAL = 22;
	static final int SLOT_PROXIMITY = 23;
	static final int SLOT_LIGHT = 24;
	static final int SLOT_BATTERY = 25;
	static final int SLOT_POWER = 26;
	private static final int SLOT_COUNT = 32;

	/** calibration of the light and proximity sensors, kept under lmi, lma, pmi, pma */
	static float minLightLevel = Float.MAX_VALUE;
	static float maxLightLevel = 0f;
	static float minProximity = Float.MAX_VALUE;
	static float maxProximity = 0f;

	static int signalLevel = -1;
	static int serviceState = -1;
	static boolean suppressLocationCheck = false;
	static long wifiWaitStartTime = 0;
	static long wifiEnabledTime = 0;

	private static MonitorService instance = null;
	private static boolean screenOn = true;
	private static ComponentName lastComponent = null;
	private static String cellId = null;
	private static final int[] intValues = new int[SLOT_COUNT];
	private static final boolean[] boolValues = new boolean[SLOT_COUNT];

	CellListener cellListener = null;
	final boolean[] timerRepeats = new boolean[timerNames.length];
	int wifiScanState = 0;
	WifiManager wifiManager;

	/** state codes that enabled profiles use; filled by loadProfiles */
	private final Set usedStates = new HashSet();

	private TimerHandler timerHandler;
	private PhoneStateHandler phoneStateHandler;
	private ProximityHandler proximityHandler;
	private Handler mainHandler;
	private SensorManager sensorManager;
	private LightSensorListener lightListener;
	private SensorEventListener proximityListener;
	private TelephonyManager telephonyManager;
	private long wakeStart = 0;
	private int wakeReason = -1;

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onIntent(intent, -1);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		timerHandler = new TimerHandler(this);
		phoneStateHandler = new PhoneStateHandler(this);
		proximityHandler = new ProximityHandler(this);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		minLightLevel = prefs.getFloat("lmi", minLightLevel);
		maxLightLevel = prefs.getFloat("lma", maxLightLevel);
		minProximity = prefs.getFloat("pmi", minProximity);
		maxProximity = prefs.getFloat("pma", maxProximity);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		screenOn = pm == null || pm.isInteractive();

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(receiver, filter);

		startPhoneListener();
		startSensors();
		loadProfiles();

		timerRepeats[TIMER_APP_CHECK] = true;
		startTimer(this, TIMER_APP_CHECK);
		evaluateProfiles();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		instance = null;
		try
		{
			unregisterReceiver(receiver);
		}
		catch (IllegalArgumentException e)
		{
		}
		if (telephonyManager != null && cellListener != null)
			telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_NONE);
		if (sensorManager != null)
		{
			if (lightListener != null)
				sensorManager.unregisterListener(lightListener);
			if (proximityListener != null)
				sensorManager.unregisterListener(proximityListener);
		}
		for (int i = 0; i < timerNames.length; i++)
			timerHandler.removeMessages(i);
		ContentRegistry.releaseWakeLock(this, USER_ABSENT_WAKELOCK);
		ContentRegistry.releaseWakeLock(this, LOGTAG);
		super.onDestroy();
	}

	// ------------------------------------------------------------------ static API

	/**
	 * Stops the monitor. exiting: the app is exiting, so the timers' wake locks go too.
	 */
	public static void stop(Context context, boolean exiting)
	{
		context.stopService(new Intent(context, MonitorService.class));
		if (exiting)
		{
			ContentRegistry.releaseWakeLock(context, USER_ABSENT_WAKELOCK);
			ContentRegistry.releaseWakeLock(context, LOGTAG);
		}
	}

	/**
	 * An event from inside the app (a variable set or cleared, ...) or a receiver; stateCode -1
	 * when it concerns no particular state. Ignored while the monitor isn't running.
	 */
	public static void handleIntent(Context context, final Intent intent, final int stateCode)
	{
		final MonitorService service = instance;
		if (service == null)
			return;
		service.mainHandler.post(new Runnable()
		{
			public void run()
			{
				service.onIntent(intent, stateCode);
			}
		});
	}

	public static boolean isScreenOn()
	{
		return screenOn;
	}

	public static ComponentName getLastComponent()
	{
		return lastComponent;
	}

	public static int getCellSignal()
	{
		return signalLevel;
	}

	public static int getServiceState()
	{
		return serviceState;
	}

	public static String getCellId()
	{
		return cellId;
	}

	// ------------------------------------------------------------------ values

	static void setIntValue(MonitorService service, int slot, int value, boolean recheck)
	{
		intValues[slot] = value;
		if (recheck && service != null)
			service.evaluateProfiles();
	}

	static void setBoolValue(MonitorService service, int slot, boolean value, boolean recheck)
	{
		boolValues[slot] = value;
		if (recheck && service != null)
			service.evaluateProfiles();
	}

	static int getIntValue(int slot)
	{
		return intValues[slot];
	}

	static boolean getBoolValue(int slot)
	{
		return boolValues[slot];
	}

	static void saveCalibration(MonitorService service, String key, float value)
	{
		PreferenceManager.getDefaultSharedPreferences(service).edit().putFloat(key, value).apply();
	}

	/**
	 * Whether a sensor event is handled: the monitor runs and the event has at least minValues
	 * values.
	 */
	static boolean acceptSensorEvent(MonitorService service, SensorEvent event, String name, int minValues)
	{
		if (service == null || instance != service)
			return false;
		if (event.values == null || event.values.length < minValues)
		{
			Logger.warn(LOGTAG, name + ": short sensor event");
			return false;
		}
		return true;
	}

	static boolean isStateUsed(MonitorService service, int stateCode)
	{
		return service.usedStates.contains(stateCode);
	}

	/**
	 * The state stateCode may have changed: profiles using it are evaluated again.
	 */
	static void recheckState(MonitorService service, int stateCode, boolean now)
	{
		Logger.log(LOGTAG, "recheck state " + stateCode);
		if (now)
			service.evaluateProfiles();
	}

	static void handleObserverChange(MonitorService service, int observerType)
	{
		service.evaluateProfiles();
	}

	// ------------------------------------------------------------------ cell

	/**
	 * Sets %CELLID from location; null clears it.
	 */
	static void setCellLocation(CellLocation location)
	{
		if (location instanceof GsmCellLocation)
		{
			GsmCellLocation g = (GsmCellLocation) location;
			cellId = "GSM:" + g.getLac() + "." + g.getCid();
		}
		else if (location instanceof CdmaCellLocation)
		{
			CdmaCellLocation c = (CdmaCellLocation) location;
			cellId = "CDMA:" + c.getNetworkId() + "." + c.getBaseStationId();
		}
		else
			cellId = null;
	}

	static void cellLocationChanged(MonitorService service, CellLocation location)
	{
		setCellLocation(location);
		Logger.log(LOGTAG, "cell: " + cellId);
	}

	void onServiceStateInService()
	{
		if (cellListener != null)
			setCellLocation(cellListener.getLastLocation());
	}

	// ------------------------------------------------------------------ timers

	static void startTimer(MonitorService service, int timerId)
	{
		service.timerHandler.removeMessages(timerId);
		service.timerHandler.sendEmptyMessageDelayed(timerId, timerDelays[timerId]);
	}

	static void rearmTimer(MonitorService service, int timerId)
	{
		if (service.timerRepeats[timerId])
			startTimer(service, timerId);
	}

	static boolean isTimerPending(MonitorService service, int timerId)
	{
		return service != null && service.timerHandler.hasMessages(timerId);
	}

	static void setWakeStart(MonitorService service, long start)
	{
		service.wakeStart = start;
	}

	static void setWakeReason(MonitorService service, int reason)
	{
		service.wakeReason = reason;
	}

	/**
	 * The user has been away for the user-absent time: a wake lock is held while the last checks
	 * run, released by timer 8.
	 */
	void onUserAbsentTimer()
	{
		ContentRegistry.register(this, USER_ABSENT_WAKELOCK);
		evaluateProfiles();
	}

	/**
	 * Timer 0: the foreground app; a change has the profiles evaluated again.
	 */
	void checkApps()
	{
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty())
			return;
		ComponentName top = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity;
		if (top != null && !top.equals(lastComponent))
		{
			lastComponent = top;
			Logger.log(LOGTAG, "app: " + top.flattenToShortString());
			evaluateProfiles();
		}
	}

	// ------------------------------------------------------------------ location

	static void locationTimeout(MonitorService service, String provider)
	{
		Logger.log(LOGTAG, provider + " location timeout");
		service.checkLocation();
	}

	void checkLocation()
	{
		evaluateProfiles();
	}

	// ------------------------------------------------------------------ wifi

	static void startWifiCheck(MonitorService service, String reason)
	{
		Logger.log(LOGTAG, "wifi check: " + reason);
		if (service.wifiManager != null && service.wifiManager.isWifiEnabled())
		{
			if (service.wifiManager.startScan())
			{
				service.wifiScanState = 1;
				startTimer(service, TIMER_WIFI_SCAN_TIMEOUT);
			}
		}
	}

	static void stopWifiScan(MonitorService service, boolean resultsIn)
	{
		service.wifiScanState = 0;
		service.timerHandler.removeMessages(TIMER_WIFI_SCAN_TIMEOUT);
	}

	static void wifiScanDone(MonitorService service)
	{
		service.wifiScanState = 0;
		service.evaluateProfiles();
	}

	void onWifiScanTimeout()
	{
		Logger.warn(LOGTAG, "wifi scan timed out");
	}

	void stopWifiWait()
	{
		timerHandler.removeMessages(TIMER_WIFI_WAIT);
		wifiWaitStartTime = 0;
		wifiEnabledTime = 0;
	}

	// ------------------------------------------------------------------ inputs

	private void startPhoneListener()
	{
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null)
			return;
		cellListener = new CellListener(phoneStateHandler);
		try
		{
			telephonyManager.listen(cellListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
					| PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no phone state permission");
		}
	}

	private void startSensors()
	{
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null)
			return;
		Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (light != null)
		{
			lightListener = new LightSensorListener(this);
			sensorManager.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL);
		}
		Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximity != null)
		{
			proximityListener = new SensorEventListener()
			{
				public void onSensorChanged(SensorEvent event)
				{
					if (acceptSensorEvent(MonitorService.this, event, "proximity", 1))
						proximityHandler.obtainMessage(0, (int) event.values[0], event.accuracy).sendToTarget();
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy)
				{
				}
			};
			sensorManager.registerListener(proximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * A broadcast or internal event: the device values it carries are kept, then the profiles
	 * are evaluated again.
	 */
	void onIntent(Intent intent, int stateCode)
	{
		String action = intent.getAction();
		if (action == null)
			return;
		if (Intent.ACTION_SCREEN_ON.equals(action))
			screenOn = true;
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			screenOn = false;
			startTimer(this, TIMER_USER_ABSENT);
		}
		else if (Intent.ACTION_USER_PRESENT.equals(action))
			timerHandler.removeMessages(TIMER_USER_ABSENT);
		else if (Intent.ACTION_BATTERY_CHANGED.equals(action))
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0)
				intValues[SLOT_BATTERY] = level * 100 / scale;
			intValues[SLOT_POWER] = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		}
		else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
		{
			stopWifiScan(this, true);
			wifiScanDone(this);
			return;
		}
		Logger.log(LOGTAG, "event: " + action + (stateCode >= 0 ? " state " + stateCode : ""));
		evaluateProfiles();
	}

	// ------------------------------------------------------------------ profiles

	/**
	 * Reads the enabled profiles and notes which states, events and inputs they need
	 * (usedStates). The monitor issue fills this in.
	 */
	void loadProfiles()
	{
		usedStates.clear();
		Logger.log(LOGTAG, "loadProfiles: profile loading not yet in place");
	}

	/**
	 * Matches every enabled profile's contexts against the values kept here and starts the enter
	 * or exit tasks of the profiles that changed. The monitor issue fills this in.
	 */
	void evaluateProfiles()
	{
		Logger.log(LOGTAG, "evaluateProfiles: profile matching not yet in place");
	}
}
