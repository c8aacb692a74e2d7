package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The context monitor. It runs while there are enabled profiles and watches their contexts: app
 * (the foreground app, timer 0), time and day (an alarm at the next start or end), state (the
 * device values that TaskState.checkMatch expects, kept in value slots and read again on the
 * state's broadcasts), location (the last fix) and event (broadcasts, internal events through
 * handleIntent). When every context of a profile matches, the profile becomes active and its
 * enter task goes to ExecuteService at the profile's priority; when one stops matching, its exit
 * task. Event profiles and all-day time profiles are active for the instant only. The limit and
 * the cooldown of a profile are kept. It also runs the timers 0-10 of TimerHandler, the phone
 * state listener and the light and proximity sensors.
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

	/** the alarm of the time and day contexts, delivered through ReceiverStaticInternal */
	static final String ACTION_TIME_ALARM = "net.ixletro.android.tasker.TIMEALARM";

	/** internal events of VariableUtil: a variable set or cleared, name in extra vname */
	static final String ACTION_VARIABLE_SET = "net.ixletro.android.tasker.VSETUM";
	static final String ACTION_VARIABLE_CLEARED = "net.ixletro.android.tasker.VCLEARUM";

	private static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
	private static final String UMS_CONNECTED = "android.intent.action.UMS_CONNECTED";
	private static final String UMS_DISCONNECTED = "android.intent.action.UMS_DISCONNECTED";

	/** value slots: signal level, proximity near, light level */
	static final int SLOT_SIGNAL = 22;
	static final int SLOT_PROXIMITY = 23;
	static final int SLOT_LIGHT = 24;
	static final int SLOT_BATTERY = 25;
	static final int SLOT_POWER = 26;
	/** headset plugged (bool) with microphone (int 1) */
	static final int SLOT_HEADSET = 27;
	static final int SLOT_DOCK = 28;
	static final int SLOT_USB_STORAGE = 29;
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
	/** which int slots hold a reading yet */
	private static final boolean[] intKnown = new boolean[SLOT_COUNT];
	private static String incomingNumber = null;
	private static String outgoingNumber = null;
	/** the connected bluetooth devices (state 3): address -> "address/name" */
	private static final Map btConnected = new HashMap();

	/** the main screen's refresh handler (TaskerHandler), while it is shown */
	private static WeakReference uiHandlerRef = null;

	/** ids of the profiles that are active; kept when the profiles are read again */
	private static final Set activeIds = new HashSet();
	/** ids of the instant profiles whose contexts matched at the last check */
	private static final Set instantMatchedIds = new HashSet();
	/** profile id -> when it last became active (ms), for the cooldown */
	private static final Map lastActiveTimes = new HashMap();

	CellListener cellListener = null;
	final boolean[] timerRepeats = new boolean[timerNames.length];
	int wifiScanState = 0;
	WifiManager wifiManager;

	/** the enabled profiles (TaskerProfile), read by loadProfiles */
	private final List profiles = new ArrayList();
	/** state codes that enabled profiles use; filled by loadProfiles */
	private final Set usedStates = new HashSet();
	/** event codes that enabled profiles use */
	private final Set usedEvents = new HashSet();
	private boolean usesApps = false;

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

	/** the broadcasts the monitor always takes */
	private static final String[] baseActions = { Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
			Intent.ACTION_USER_PRESENT, Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED,
			Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_HEADSET_PLUG, Intent.ACTION_AIRPLANE_MODE_CHANGED,
			Intent.ACTION_CONFIGURATION_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
			Intent.ACTION_DATE_CHANGED, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION };

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBroadcast(this, intent);
		}
	};

	/** the other state and event broadcasts of the enabled profiles; one without and one with a data scheme */
	private final BroadcastReceiver profileReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBroadcast(this, intent);
		}
	};

	private final BroadcastReceiver schemeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBroadcast(this, intent);
		}
	};

	private boolean profileReceiversRegistered = false;

	/** accelerometer events of the used gesture (3000) and shake (3001) events */
	static final String ACTION_MOTION = "net.ixletro.android.tasker.MOTION";
	/** gesture and shake matchers by their event context (EventContext -> Gesture / MotionThresholdDetector) */
	private final Map motionMatchers = new HashMap();
	private SensorEventListener motionListener;
	/** the event context whose motion was just seen */
	private EventContext motionEvent = null;
	/** how far a gesture reading may be from its point (m/s2), how long a gesture may stall (ms) */
	private static final float GESTURE_TOLERANCE = 3f;
	private static final long GESTURE_TIMEOUT = 2000L;

	/** the pressure (hPa) and magnetic field (|x|, |y|, |z| in uT) readings of states 104 and 106 */
	private static Float pressure = null;
	private static float[] magneticField = null;
	private SensorEventListener stateSensorListener;

	/** the calendar observer of state 5 */
	private ContentObserverWrapper calendarObserver;

	/** the call log observer of state 107, the SMS provider observer of state 147 */
	private ContentObserver callLogObserver;
	private ContentObserver smsObserver;

	/** the last location fix, for location contexts */
	private static Location lastFix = null;
	private LocationListener locationListener;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// the start-up duties of Tasker.onCreate, for a process that boot started
		Logger.init(this);
		CrashHandler.installHandler("MonitorService");
		ReflectionMirror.initialize(this);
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
		for (int i = 0; i < baseActions.length; i++)
			filter.addAction(baseActions[i]);
		Intent sticky = register(receiver, filter);
		// the battery broadcast is sticky: its last values are there at once
		if (sticky != null)
			storeValues(sticky);

		startPhoneListener();
		startSensors();
	}

	/**
	 * Every start reads the profiles again (the data may have changed); without enabled profiles
	 * the monitor stops. A start with an action (the end of boot) is handled as that event.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		loadProfiles();
		if (profiles.isEmpty())
		{
			Logger.log(LOGTAG, "no enabled profiles, stop");
			stopSelf();
			return START_NOT_STICKY;
		}
		if (intent != null && intent.getAction() != null)
			onIntent(intent, -1);
		else
			evaluateProfiles();
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		instance = null;
		activeIds.clear();
		instantMatchedIds.clear();
		btConnected.clear();
		TaskerUtils.unregisterReceiverSafely(this, receiver);
		unregisterProfileReceivers();
		setStaticReceivers(new HashSet());
		cancelTimeAlarm();
		stopMotion();
		if (stateSensorListener != null && sensorManager != null)
			sensorManager.unregisterListener(stateSensorListener);
		startCalendarObserver(false);
		callLogObserver = observeState(callLogObserver, false, null, 107);
		smsObserver = observeState(smsObserver, false, null, 147);
		if (locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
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

	/**
	 * A broadcast; the replay of a sticky one at registration only gives its values, it is no
	 * event.
	 */
	private void onBroadcast(BroadcastReceiver r, Intent intent)
	{
		if (r.isInitialStickyBroadcast())
		{
			storeValues(intent);
			evaluateProfiles();
		}
		else
			onIntent(intent, -1);
	}

	/**
	 * Registers a receiver that also takes broadcasts from other apps (events of third-party apps).
	 */
	private Intent register(BroadcastReceiver r, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= 33)
			return registerReceiver(r, filter, Context.RECEIVER_EXPORTED);
		return registerReceiver(r, filter);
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
	 * The profiles were saved: with an enabled profile the monitor is started; a running one
	 * reads them again (and stops itself when none is left enabled, after the exit tasks of the
	 * profiles that were active).
	 */
	public static void dataChanged(Context context)
	{
		boolean anyEnabled = false;
		TaskerData data = TaskerData.getExeData(context);
		for (TaskerProfile p : data.buildProfiles(context.getResources(), ProfileSortMode.Creation, -1))
			if (data.isEnabled(p.getId()))
				anyEnabled = true;
		if (anyEnabled || instance != null)
		{
			try
			{
				context.startService(new Intent(context, MonitorService.class));
			}
			catch (IllegalStateException e)
			{
				Logger.warn(LOGTAG, "dataChanged: cannot start the monitor from the background");
			}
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

	/**
	 * The main screen shows: a profile that becomes active or inactive has it redrawn.
	 */
	static void setUiHandler(Handler handler)
	{
		uiHandlerRef = new WeakReference(handler);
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
		intKnown[slot] = true;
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
	 * A broadcast or internal event: the device values it carries are kept, the states that use
	 * a changed variable are told, then the profiles are evaluated again with the intent as the
	 * event that may have happened.
	 */
	void onIntent(Intent intent, int stateCode)
	{
		String action = intent.getAction();
		if (action == null)
			return;
		if (Intent.ACTION_SCREEN_OFF.equals(action))
			startTimer(this, TIMER_USER_ABSENT);
		else if (Intent.ACTION_USER_PRESENT.equals(action))
			timerHandler.removeMessages(TIMER_USER_ABSENT);
		else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
		{
			stopWifiScan(this, true);
			wifiScanDone(this);
			return;
		}
		else if (ACTION_VARIABLE_SET.equals(action) || ACTION_VARIABLE_CLEARED.equals(action))
		{
			String name = intent.getStringExtra("vname");
			for (int i = 0; i < profiles.size(); i++)
			{
				TaskerProfile p = (TaskerProfile) profiles.get(i);
				for (int c = 0; c < p.getTaskCount(); c++)
					if (TaskerContext.isStateType(p.getTaskType(c)) && name != null)
						((TaskState) p.getTask(c)).handleVariableChange(name);
			}
		}
		storeValues(intent);
		Logger.log(LOGTAG, "event: " + action + (stateCode >= 0 ? " state " + stateCode : ""));
		evaluate(intent);
	}

	/**
	 * Keeps the device values that a broadcast carries, for the states that read them.
	 */
	private void storeValues(Intent intent)
	{
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action))
			screenOn = true;
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
			screenOn = false;
		else if (Intent.ACTION_BATTERY_CHANGED.equals(action))
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0)
			{
				intValues[SLOT_BATTERY] = level * 100 / scale;
				intKnown[SLOT_BATTERY] = true;
			}
			intValues[SLOT_POWER] = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			intKnown[SLOT_POWER] = true;
		}
		else if (Intent.ACTION_HEADSET_PLUG.equals(action))
		{
			boolValues[SLOT_HEADSET] = intent.getIntExtra("state", 0) != 0;
			intValues[SLOT_HEADSET] = intent.getIntExtra("microphone", 0);
		}
		else if (Intent.ACTION_DOCK_EVENT.equals(action))
			intValues[SLOT_DOCK] = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
		else if (UMS_CONNECTED.equals(action))
			boolValues[SLOT_USB_STORAGE] = true;
		else if (UMS_DISCONNECTED.equals(action))
			boolValues[SLOT_USB_STORAGE] = false;
		else if (PHONE_STATE.equals(action))
		{
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
				incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			{
				incomingNumber = null;
				outgoingNumber = null;
			}
		}
		else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action))
			outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			btConnection((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
					BluetoothDevice.ACTION_ACL_CONNECTED.equals(action));
	}

	/**
	 * Keeps a bluetooth device as connected ("address/name", state 3) or drops it.
	 */
	private static void btConnection(BluetoothDevice device, boolean connected)
	{
		if (device == null)
			return;
		btConnected.remove(device.getAddress());
		if (!connected)
			return;
		String name = null;
		try
		{
			name = device.getName();
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no bluetooth connect permission, device name unknown");
		}
		btConnected.put(device.getAddress(), device.getAddress() + "/" + (name == null ? "" : name));
	}

	/**
	 * State 3 used: the devices connected already are read from the audio profiles (A2DP, headset);
	 * later connections come by broadcast.
	 */
	private void readBtConnections()
	{
		final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt == null || !usedStates.contains(3))
			return;
		int[] audioProfiles = { BluetoothProfile.A2DP, BluetoothProfile.HEADSET };
		for (int i = 0; i < audioProfiles.length; i++)
			bt.getProfileProxy(this, new BluetoothProfile.ServiceListener()
			{
				public void onServiceConnected(int profile, BluetoothProfile proxy)
				{
					try
					{
						for (BluetoothDevice device : proxy.getConnectedDevices())
							btConnection(device, true);
					}
					catch (SecurityException e)
					{
						Logger.warn(LOGTAG, "no bluetooth connect permission");
					}
					bt.closeProfileProxy(profile, proxy);
					recheckState(MonitorService.this, 3, true);
				}

				public void onServiceDisconnected(int profile)
				{
				}
			}, audioProfiles[i]);
	}

	// ------------------------------------------------------------------ profiles

	/**
	 * Reads the enabled profiles from the runner's data, resolves their state arguments, notes
	 * which states, events and inputs they need (usedStates, usedEvents, the app check) and
	 * registers the broadcasts and static receivers of those. A profile that was active before
	 * stays active; one that is no longer enabled becomes inactive and runs its exit task.
	 */
	void loadProfiles()
	{
		TaskerData data = TaskerData.getExeData(this);
		List before = new ArrayList(profiles);
		profiles.clear();
		usedStates.clear();
		usedEvents.clear();
		usesApps = false;

		for (TaskerProfile p : data.buildProfiles(getResources(), ProfileSortMode.Creation, -1))
		{
			if (!data.isEnabled(p.getId()))
				continue;
			p.linkTasks(getPackageManager(), data);
			p.setActive(activeIds.contains(p.getId()));
			for (int c = 0; c < p.getTaskCount(); c++)
			{
				TaskerContext tc = p.getTask(c);
				if (tc.getType() == 0)
					usesApps = true;
				else if (TaskerContext.isStateType(tc.getType()))
				{
					((TaskState) tc).collectVariables();
					usedStates.add(((TaskState) tc).getCode());
				}
				else if (tc.getType() == 7)
					usedEvents.add(((EventContext) tc).getEventCode());
			}
			profiles.add(p);
		}
		Logger.log(LOGTAG, "loadProfiles: " + profiles.size() + " enabled, states " + usedStates + ", events " + usedEvents);

		for (int i = 0; i < before.size(); i++)
		{
			TaskerProfile old = (TaskerProfile) before.get(i);
			if (old.isActive() && !data.isEnabled(old.getId()))
			{
				old.setActive(false);
				activeIds.remove(old.getId());
				Logger.log(LOGTAG, "profile disabled while active: " + old.getName2());
				RunLog.add(EntryKind.Profile, old.getName2() + ": inactive");
				runTask(old, 1);
			}
		}

		Set receiverClasses = new HashSet();
		for (Object code : usedEvents)
		{
			String className = receiverClassFor((Integer) code);
			if (className != null)
				receiverClasses.add(className);
		}
		setStaticReceivers(receiverClasses);
		registerProfileReceivers(receiverClasses);

		timerRepeats[TIMER_APP_CHECK] = usesApps;
		if (usesApps)
			startTimer(this, TIMER_APP_CHECK);
		else
			timerHandler.removeMessages(TIMER_APP_CHECK);

		// wifi near (170) scans every few minutes
		timerRepeats[TIMER_WIFI_CHECK] = usedStates.contains(170);
		if (timerRepeats[TIMER_WIFI_CHECK])
			startTimer(this, TIMER_WIFI_CHECK);
		else
			timerHandler.removeMessages(TIMER_WIFI_CHECK);

		startMotion();
		startStateSensors();
		startCalendarObserver(usedStates.contains(5));
		callLogObserver = observeState(callLogObserver, usedStates.contains(107), CallLog.Calls.CONTENT_URI, 107);
		smsObserver = observeState(smsObserver, usedStates.contains(147), Telephony.Sms.CONTENT_URI, 147);
		readBtConnections();
		startLocation();
	}

	/**
	 * The accelerometer feeds a Gesture for each used gesture event and a MotionThresholdDetector
	 * for each used shake event; without either it is not listened to.
	 */
	private void startMotion()
	{
		stopMotion();
		if (sensorManager == null)
			return;
		Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accel == null)
			return;
		for (int i = 0; i < profiles.size(); i++)
		{
			EventContext ec = (EventContext) ((TaskerProfile) profiles.get(i)).getTaskOfType(7);
			if (ec == null)
				continue;
			if (ec.getEventCode() == 3000)
			{
				Gesture g = new Gesture(this, Sensor.TYPE_ACCELEROMETER, GESTURE_TOLERANCE, GESTURE_TIMEOUT,
						ec.getStringArg(0).getValue(), ec.getStringArg(1).getValue());
				if (g.invalid)
					continue;
				g.setActive(true);
				motionMatchers.put(ec, g);
			}
			else if (ec.getEventCode() == 3001)
			{
				MotionThresholdDetector d = new MotionThresholdDetector(this, ec.getIntArg(0).getValue(), ec,
						accel.getMaximumRange());
				d.setEngaged(true);
				motionMatchers.put(ec, d);
			}
		}
		if (motionMatchers.isEmpty())
			return;
		motionListener = new SensorEventListener()
		{
			public void onSensorChanged(SensorEvent event)
			{
				if (acceptSensorEvent(MonitorService.this, event, "accelerometer", 3))
					onMotion(event.values[0], event.values[1], event.values[2], event.timestamp);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
		sensorManager.registerListener(motionListener, accel, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * The pressure and magnetic field sensors, while states 104 and 106 use them.
	 */
	private void startStateSensors()
	{
		if (sensorManager == null)
			return;
		if (stateSensorListener != null)
			sensorManager.unregisterListener(stateSensorListener);
		stateSensorListener = new SensorEventListener()
		{
			public void onSensorChanged(SensorEvent event)
			{
				if (event.sensor.getType() == Sensor.TYPE_PRESSURE)
				{
					if (acceptSensorEvent(MonitorService.this, event, "pressure", 1))
					{
						pressure = event.values[0];
						recheckState(MonitorService.this, 104, true);
					}
				}
				else if (acceptSensorEvent(MonitorService.this, event, "magnetic", 3))
				{
					magneticField = new float[] { Math.abs(event.values[0]), Math.abs(event.values[1]),
							Math.abs(event.values[2]) };
					recheckState(MonitorService.this, 106, true);
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
		int[] codes = { 104, 106 };
		int[] types = { Sensor.TYPE_PRESSURE, Sensor.TYPE_MAGNETIC_FIELD };
		for (int i = 0; i < codes.length; i++)
		{
			Sensor sensor = sensorManager.getDefaultSensor(types[i]);
			if (sensor != null && usedStates.contains(codes[i]))
				sensorManager.registerListener(stateSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void stopMotion()
	{
		if (motionListener != null && sensorManager != null)
			sensorManager.unregisterListener(motionListener);
		motionListener = null;
		for (Object m : motionMatchers.values())
		{
			if (m instanceof Gesture)
				((Gesture) m).setActive(false);
			else
				((MotionThresholdDetector) m).setEngaged(false);
		}
		motionMatchers.clear();
	}

	/**
	 * An accelerometer reading (m/s2, time in ns): a gesture that is complete or a shake past its
	 * count fires its event. A shake is measured without gravity.
	 */
	void onMotion(float x, float y, float z, long timeNanos)
	{
		float total = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		List fired = new ArrayList();
		for (Object o : motionMatchers.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			boolean hit;
			if (e.getValue() instanceof Gesture)
				hit = ((Gesture) e.getValue()).update(x, y, z, timeNanos / 1000000L);
			else
				hit = ((MotionThresholdDetector) e.getValue()).update(total, x, y, timeNanos);
			if (hit)
				fired.add(e.getKey());
		}
		for (int i = 0; i < fired.size(); i++)
		{
			motionEvent = (EventContext) fired.get(i);
			Logger.log(LOGTAG, "motion event " + motionEvent.getEventCode());
			evaluate(new Intent(ACTION_MOTION));
			motionEvent = null;
		}
	}

	/**
	 * While state 5 (calendar entry) is used, calendar changes have the profiles checked again.
	 */
	private void startCalendarObserver(boolean on)
	{
		if (calendarObserver != null)
		{
			getContentResolver().unregisterContentObserver(calendarObserver);
			calendarObserver.stop();
			calendarObserver = null;
		}
		if (!on)
			return;
		calendarObserver = new ContentObserverWrapper(this, Clock.getWakeLockName(0), 2000L,
				new CalendarObserverHandler(this, 0));
		try
		{
			getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, calendarObserver);
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no calendar permission");
		}
	}

	/**
	 * While state code is used (107 missed call, 147 unread message), changes at uri (the call log,
	 * the SMS provider) have the profiles checked again. Drops old; gives the new observer, null
	 * when off.
	 */
	private ContentObserver observeState(ContentObserver old, boolean on, Uri uri, final int code)
	{
		if (old != null)
			getContentResolver().unregisterContentObserver(old);
		if (!on)
			return null;
		ContentObserver observer = new ContentObserver(mainHandler)
		{
			@Override
			public void onChange(boolean selfChange)
			{
				recheckState(MonitorService.this, code, true);
			}
		};
		try
		{
			getContentResolver().registerContentObserver(uri, true, observer);
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no permission to observe " + uri);
		}
		return observer;
	}

	/**
	 * While a location context is used, fixes of the network and GPS providers are taken.
	 */
	private void startLocation()
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return;
		if (locationListener != null)
			lm.removeUpdates(locationListener);
		locationListener = null;
		boolean used = false;
		for (int i = 0; i < profiles.size(); i++)
			if (((TaskerProfile) profiles.get(i)).hasTask(3))
				used = true;
		if (!used)
			return;
		locationListener = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				lastFix = location;
				if (!suppressLocationCheck)
					checkLocation();
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (int i = 0; i < providers.length; i++)
		{
			try
			{
				if (!lm.isProviderEnabled(providers[i]))
					continue;
				Location known = lm.getLastKnownLocation(providers[i]);
				if (known != null && (lastFix == null || known.getTime() > lastFix.getTime()))
					lastFix = known;
				lm.requestLocationUpdates(providers[i], timerDelays[TIMER_LOCATION_CHECK], 0f, locationListener,
						Looper.getMainLooper());
			}
			catch (SecurityException e)
			{
				Logger.warn(LOGTAG, "no location permission for " + providers[i]);
			}
		}
	}

	/**
	 * The static receiver of an event, null for one that comes by a registered broadcast: the
	 * system events do, except the phone state ones, which come through ReceiverStaticPhoneState.
	 */
	private static String receiverClassFor(int code)
	{
		if (EventSpecs.isSystemEvent(code) && !PHONE_STATE.equals(EventSpecs.getEventSpec(code).getSubtitle()))
			return null;
		return EventSpecs.getReceiverClassName(code);
	}

	/**
	 * The static receivers of the used events are switched on, the others off.
	 */
	private void setStaticReceivers(Set classNames)
	{
		String[] all = { ReceiverStaticPhoneState.class.getName(), ReceiverStaticNotification.class.getName() };
		for (int i = 0; i < all.length; i++)
			ComponentUtils.setComponentEnabled(this, all[i], classNames.contains(all[i]));
	}

	/**
	 * The on and off broadcasts of the used states and the broadcasts of the used events. An
	 * event whose broadcast comes through a static receiver is not registered again here.
	 */
	private void registerProfileReceivers(Set staticClasses)
	{
		unregisterProfileReceivers();

		Set actions = new HashSet();
		for (Object code : usedStates)
		{
			int c = (Integer) code;
			if (!TaskerStates.hasState(c))
				continue;
			if (TaskerStates.getStateLabel(c) != null)
				actions.add(TaskerStates.getStateLabel(c));
			if (TaskerStates.getDetail(c) != null)
				actions.add(TaskerStates.getDetail(c));
			if (c == 40)
				actions.add(Intent.ACTION_NEW_OUTGOING_CALL);
			if (c == 3)
				actions.addAll(Arrays.asList(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED));
		}

		IntentFilter schemeFilter = new IntentFilter();
		for (int i = 0; i < profiles.size(); i++)
		{
			TaskerProfile p = (TaskerProfile) profiles.get(i);
			EventContext ec = (EventContext) p.getTaskOfType(7);
			if (ec == null || receiverClassFor(ec.getEventCode()) != null)
				continue;
			String scheme = EventSpecs.getEventSpec(ec.getEventCode()).getTitle();
			String[] eventActions = EventSpecs.getIntentActions(ec);
			for (int a = 0; a < eventActions.length; a++)
			{
				if (eventActions[a] == null)
					continue;
				if (scheme != null)
				{
					schemeFilter.addAction(eventActions[a]);
					if (!schemeFilter.hasDataScheme(scheme))
						schemeFilter.addDataScheme(scheme);
				}
				else
					actions.add(eventActions[a]);
			}
		}
		if (staticClasses.contains(ReceiverStaticPhoneState.class.getName()))
			actions.remove(PHONE_STATE);
		actions.removeAll(Arrays.asList(baseActions));

		IntentFilter filter = new IntentFilter();
		for (Object action : actions)
			filter.addAction((String) action);
		if (filter.countActions() > 0)
		{
			Intent sticky = register(profileReceiver, filter);
			if (sticky != null)
				storeValues(sticky);
		}
		if (schemeFilter.countActions() > 0)
			register(schemeReceiver, schemeFilter);
		profileReceiversRegistered = true;
	}

	private void unregisterProfileReceivers()
	{
		if (!profileReceiversRegistered)
			return;
		TaskerUtils.unregisterReceiverSafely(this, profileReceiver);
		TaskerUtils.unregisterReceiverSafely(this, schemeReceiver);
		profileReceiversRegistered = false;
	}

	/**
	 * Matches every enabled profile's contexts against the values kept here and starts the enter
	 * or exit tasks of the profiles that changed.
	 */
	void evaluateProfiles()
	{
		evaluate(null);
	}

	/**
	 * One check of every profile; event is the broadcast or internal event being handled, null
	 * when none. A change of the active profiles checks again the states that depend on it
	 * (profile active, task running). Then the alarm goes to the next time a time or day context
	 * changes.
	 */
	private void evaluate(Intent event)
	{
		boolean changed = false;
		for (int pass = 0; pass < 4; pass++)
		{
			changed = false;
			for (int i = 0; i < profiles.size(); i++)
			{
				TaskerProfile p = (TaskerProfile) profiles.get(i);
				matchContexts(p, pass == 0 ? event : null);
				if (applyProfile(p))
					changed = true;
			}
			if (!changed || !(usedStates.contains(142) || usedStates.contains(143)))
				break;
		}
		scheduleTimeAlarm();
	}

	/**
	 * Sets each context's matched flag (dirty) from the present values.
	 */
	private void matchContexts(TaskerProfile p, Intent event)
	{
		for (int c = 0; c < p.getTaskCount(); c++)
		{
			TaskerContext tc = p.getTask(c);
			switch (tc.getType())
			{
			case 0:
				tc.setDirty(matchesApp((AppContext) tc));
				break;
			case 1:
				((TimeRange) tc).updateActive();
				break;
			case 2:
				((DayState) tc).evaluateNow();
				break;
			case 3:
				tc.setDirty(lastFix != null && ((GeoUtils) tc).contains(lastFix));
				break;
			case 4:
			case 5:
			case 6:
				checkState((TaskState) tc);
				break;
			case 7:
				tc.setDirty(event != null && matchesEvent((EventContext) tc, event));
				break;
			}
		}
	}

	/**
	 * The activation rule: a profile whose contexts all match becomes active and runs its enter
	 * task, unless its limit is used up or it is cooling down; an active profile whose contexts
	 * no longer all match becomes inactive and runs its exit task. An instant profile (with an
	 * event or an all-day time) runs its enter task for each event, or when its contexts start
	 * matching, and does not stay active. True when the profile changed.
	 */
	private boolean applyProfile(TaskerProfile p)
	{
		Integer id = p.getId();
		boolean match = p.getTaskCount() > 0 && p.allTasksEnabled();

		if (p.hasEventTask())
		{
			boolean fire = match && (p.hasTask(7) || !instantMatchedIds.contains(id));
			if (match)
				instantMatchedIds.add(id);
			else
				instantMatchedIds.remove(id);
			p.refreshTasks();
			if (fire && mayActivate(p))
			{
				activated(p);
				runTask(p, 0);
				return true;
			}
			return false;
		}

		if (match && !p.isActive())
		{
			if (!mayActivate(p))
				return false;
			p.setActive(true);
			activeIds.add(id);
			activated(p);
			runTask(p, 0);
			mirrorToEditData(p);
			return true;
		}
		else if (!match && p.isActive())
		{
			p.setActive(false);
			activeIds.remove(id);
			Logger.log(LOGTAG, "profile inactive: " + p.getName2());
			RunLog.add(EntryKind.Profile, p.getName2() + ": inactive");
			runTask(p, 1);
			mirrorToEditData(p);
			return true;
		}
		return false;
	}

	/**
	 * Not when the limit is used up, nor within the cooldown after the profile last became active.
	 */
	private boolean mayActivate(TaskerProfile p)
	{
		if (!p.isRunnable())
		{
			Logger.log(LOGTAG, "profile " + p.getName2() + ": limit reached");
			return false;
		}
		Long last = (Long) lastActiveTimes.get(p.getId());
		if (p.hasCooldown() && last != null && p.isCoolingDown(last))
		{
			Logger.log(LOGTAG, "profile " + p.getName2() + ": cooling down, " + p.getCooldownRemaining(last) + " ms left");
			return false;
		}
		return true;
	}

	private void activated(TaskerProfile p)
	{
		lastActiveTimes.put(p.getId(), System.currentTimeMillis());
		if (p.consumeRepeat())
			Logger.log(LOGTAG, "profile " + p.getName2() + ": last repeat used");
		Logger.log(LOGTAG, "profile active: " + p.getName2());
		RunLog.add(EntryKind.Profile, p.getName2() + ": active");
	}

	/**
	 * The task in slot 0 (enter) or 1 (exit) goes to the runner at the profile's priority.
	 */
	private void runTask(TaskerProfile p, int slot)
	{
		if (!p.hasTaskId(slot))
			return;
		Task task = TaskerData.getExeData(this).getById(p.getTaskIdAt(slot));
		if (task == null)
		{
			Logger.warn(LOGTAG, "profile " + p.getName2() + ": no task " + p.getTaskIdAt(slot));
			return;
		}
		Task run = task.copy();
		run.setPriority(p.getPriority());
		Logger.log(LOGTAG, "profile " + p.getName2() + ": " + (slot == 0 ? "enter" : "exit") + " task " + task.getId());
		ExecuteService.execute(this, run, false);
	}

	/**
	 * The profile of the same id in the editor's data shows the state too (its name is green
	 * while every context matches), and the main screen is redrawn.
	 */
	private void mirrorToEditData(TaskerProfile p)
	{
		TaskerProfile edited = TaskerData.getEditData(this).getProfile(p.getId());
		if (edited != null && edited != p)
		{
			edited.setActive(p.isActive());
			edited.setAllTasksEnabled(p.isActive());
		}
		Handler ui = uiHandlerRef == null ? null : (Handler) uiHandlerRef.get();
		if (ui != null)
			ui.sendEmptyMessage(0);
	}

	// ------------------------------------------------------------------ contexts

	private boolean matchesApp(AppContext ac)
	{
		if (lastComponent == null)
			return false;
		for (int i = 0; i < ac.getPackageCount(); i++)
			if (ac.getPackage(i).equals(lastComponent.getPackageName()))
				return true;
		return false;
	}

	/**
	 * Reads the device value that TaskState.checkMatch expects for the state's code and has it
	 * matched. A state whose value is not read here stays unmatched.
	 */
	private void checkState(TaskState ts)
	{
		List values = null;
		List values2 = null;
		List values3 = null;
		int code = ts.getCode();
		switch (code)
		{
		case 140:
			if (intKnown[SLOT_BATTERY])
				values = list(String.valueOf(intValues[SLOT_BATTERY]));
			break;
		case 10:
		{
			int plugged = intValues[SLOT_POWER];
			values = list(String.valueOf(plugged == BatteryManager.BATTERY_PLUGGED_AC));
			values2 = list(String.valueOf(plugged == BatteryManager.BATTERY_PLUGGED_USB));
			values3 = list(String.valueOf(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS));
		}
			break;
		case 30:
			values = list(String.valueOf(boolValues[SLOT_HEADSET] && intValues[SLOT_HEADSET] != 0));
			values2 = list(String.valueOf(boolValues[SLOT_HEADSET] && intValues[SLOT_HEADSET] == 0));
			values3 = list("false");
			break;
		case 80:
		{
			int dock = intValues[SLOT_DOCK];
			values = list(String.valueOf(dock == Intent.EXTRA_DOCK_STATE_DESK || dock == Intent.EXTRA_DOCK_STATE_LE_DESK
					|| dock == Intent.EXTRA_DOCK_STATE_HE_DESK));
			values2 = list(String.valueOf(dock == Intent.EXTRA_DOCK_STATE_CAR));
			values3 = list("false");
		}
			break;
		case 100:
			values = list(String.valueOf(Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0));
			break;
		case 150:
			values = list(String.valueOf(boolValues[SLOT_USB_STORAGE]));
			break;
		case 50:
			values = list(String.valueOf(getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO));
			break;
		case 2:
		{
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			boolean on = bt != null && bt.isEnabled();
			values = list(String.valueOf(on == (ts.getIntArg(0).getValue() != 0)));
		}
			break;
		case 125:
			values = list(String.valueOf(boolValues[SLOT_PROXIMITY]));
			break;
		case 123:
			values = list(String.valueOf(screenOn));
			break;
		case 122:
			values = list(String.valueOf(getResources().getConfiguration().orientation));
			break;
		case 145:
			if (signalLevel >= 0)
				values = list(String.valueOf(intValues[SLOT_SIGNAL]));
			break;
		case 103:
			if (intKnown[SLOT_LIGHT])
				values = list(String.valueOf(intValues[SLOT_LIGHT]));
			break;
		case 165:
			values = list(VariableUtil.replaceGlobalVariables(this, ts.getStringArg(0).getValue()), ts.getArgText(this, 2));
			break;
		case 142:
			values = new ArrayList();
			for (int i = 0; i < profiles.size(); i++)
			{
				TaskerProfile p = (TaskerProfile) profiles.get(i);
				if (p.isActive() && p.hasName())
					values.add(p.getName());
			}
			break;
		case 143:
		{
			String running = ExecuteService.getRunningTasks();
			values = running == null ? new ArrayList() : new ArrayList(Arrays.asList(running.split(",")));
		}
			break;
		case 7:
			values = list(cellId);
			break;
		case 40:
			values = list(incomingNumber);
			values2 = list(outgoingNumber);
			break;
		case 160:
			values = wifiConnection();
			break;
		case 170:
			values = list(String.valueOf(wifiNear(ts)));
			break;
		case 5:
			values = list(String.valueOf(calendarEntry(ts)));
			break;
		case 3:
			values = new ArrayList(btConnected.values());
			break;
		case 107:
			values = missedCalls();
			break;
		case 147:
			values = new ArrayList();
			values2 = new ArrayList();
			values3 = new ArrayList();
			unreadMessages(values, values2, values3);
			break;
		case 104:
			if (pressure != null)
				values = list(String.valueOf(Math.round(pressure)));
			break;
		case 106:
			if (magneticField != null)
				values = list(String.valueOf(magneticField[0]), String.valueOf(magneticField[1]),
						String.valueOf(magneticField[2]));
			break;
		default:
			Logger.debug(LOGTAG, "state " + code + ": no device value read, not matched");
			ts.setDirty(false);
			return;
		}
		ts.checkMatch(this, values, values2, values3);
	}

	/**
	 * Whether an event of the calendars is going on now whose title, location, description and
	 * calendar match the state's arguments 0, 1, 2 and 4; argument 3 above 0 asks for
	 * availability argument 3 - 1 (busy, free, tentative).
	 */
	private boolean calendarEntry(TaskState ts)
	{
		List events;
		try
		{
			events = Clock.getCurrentEvents(this, System.currentTimeMillis() / 1000);
		}
		catch (SecurityException e)
		{
			return false;
		}
		String title = ts.getArgText(this, 0);
		String location = ts.getArgText(this, 1);
		String description = ts.getArgText(this, 2);
		int availability = ts.getIntArg(3).getValue();
		String calendar = ts.getArgText(this, 4);
		for (int i = 0; i < events.size(); i++)
		{
			ElapsedRecord er = (ElapsedRecord) events.get(i);
			if (ConditionEvaluator.isEmptyOrGlobMatch(title, er.label)
					&& ConditionEvaluator.isEmptyOrGlobMatch(location, er.subLabel)
					&& ConditionEvaluator.isEmptyOrGlobMatch(description, er.detail)
					&& ConditionEvaluator.isEmptyOrGlobMatch(calendar, er.note)
					&& (availability == 0 || er.priority == availability - 1))
				return true;
		}
		return false;
	}

	/**
	 * The numbers of the missed calls not yet seen (state 107); none without call log permission.
	 */
	private List missedCalls()
	{
		List numbers = new ArrayList();
		Cursor c = null;
		try
		{
			c = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
					CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
					new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
			while (c != null && c.moveToNext())
				numbers.add(c.getString(0));
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no call log permission");
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return numbers;
	}

	/**
	 * The senders, bodies and sender kinds of the unread SMS in the inbox (state 147); none
	 * without SMS permission. No kind is known here, so only "any sender" (0) matches them.
	 */
	private void unreadMessages(List senders, List bodies, List kinds)
	{
		Cursor c = null;
		try
		{
			c = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
					new String[] { Telephony.Sms.ADDRESS, Telephony.Sms.BODY }, Telephony.Sms.READ + "=?",
					new String[] { "0" }, null);
			while (c != null && c.moveToNext())
			{
				senders.add(c.getString(0));
				bodies.add(c.getString(1));
				kinds.add("-1");
			}
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "no SMS permission");
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	private static List list(String... items)
	{
		return new ArrayList(Arrays.asList(items));
	}

	/**
	 * SSID, MAC (BSSID) and IP of the wifi network the device is connected to; null when none.
	 */
	private List wifiConnection()
	{
		if (wifiManager == null)
			return null;
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1)
			return null;
		int ip = info.getIpAddress();
		String ipText = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
		return list(info.getSSID(), info.getBSSID(), ipText);
	}

	/**
	 * Whether the last wifi scan saw a network whose SSID and MAC match the state's first two
	 * arguments.
	 */
	private boolean wifiNear(TaskState ts)
	{
		if (wifiManager == null)
			return false;
		List results;
		try
		{
			results = wifiManager.getScanResults();
		}
		catch (SecurityException e)
		{
			return false;
		}
		if (results == null)
			return false;
		String ssid = ts.getArgText(this, 0);
		String mac = ts.getArgText(this, 1);
		for (int i = 0; i < results.size(); i++)
		{
			ScanResult r = (ScanResult) results.get(i);
			if (ConditionEvaluator.isEmptyOrGlobMatch(ssid, r.SSID) && ConditionEvaluator.isEmptyOrGlobMatch(mac, r.BSSID))
				return true;
		}
		return false;
	}

	/**
	 * Whether the intent is the event of the context, with the arguments the event has.
	 */
	private boolean matchesEvent(EventContext ec, Intent intent)
	{
		String action = intent.getAction();
		int code = ec.getEventCode();
		if (code == 3000 || code == 3001)
			return ACTION_MOTION.equals(action) && ec == motionEvent;
		if (code == 3050 || code == 3060)
		{
			if (!(code == 3050 ? ACTION_VARIABLE_SET : ACTION_VARIABLE_CLEARED).equals(action))
				return false;
			String name = intent.getStringExtra("vname");
			if (name == null || !ConditionEvaluator.isEmptyOrGlobMatch(ec.getStringArg(0).getValue(), name))
				return false;
			return code == 3060
					|| ConditionEvaluator.isEmptyOrGlobMatch(ec.getStringArg(1).getValue(), VariableUtil.getValueOrEmpty(this, name));
		}

		boolean actionMatch = false;
		String[] actions = EventSpecs.getIntentActions(ec);
		for (int i = 0; i < actions.length; i++)
			if (actions[i] != null && actions[i].equals(action))
				actionMatch = true;
		if (!actionMatch)
			return false;

		switch (code)
		{
		case 2:
			return TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		case 4:
			return TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		case 6:
		{
			if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
				return false;
			String wanted = ec.getStringArg(0).getValue();
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			return TextUtils.isEmpty(wanted)
					|| (number != null && ResolverUtil.matches(getContentResolver(), wanted, number));
		}
		case 450:
		case 451:
		case 453:
		{
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (replacing != (code == 453))
				return false;
			String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			return ConditionEvaluator.isEmptyOrGlobMatch(ec.getStringArg(0).getValue(), pkg);
		}
		}
		return true;
	}

	// ------------------------------------------------------------------ time

	/**
	 * The alarm goes to the next time that a time context starts or ends, or to the next midnight
	 * for a day context; none without either.
	 */
	private void scheduleTimeAlarm()
	{
		Calendar now = Clock.now();
		Calendar next = null;
		for (int i = 0; i < profiles.size(); i++)
		{
			TaskerProfile p = (TaskerProfile) profiles.get(i);
			for (int c = 0; c < p.getTaskCount(); c++)
			{
				int type = p.getTaskType(c);
				if (type != 1 && type != 2)
					continue;
				Calendar t = TimeRange.nextTriggerTime(now, type == 1 ? (TimeRange) p.getTask(c) : null, 0, 0);
				if (next == null || t.before(next))
					next = t;
			}
		}
		if (usedStates.contains(5))
		{
			long change = nextCalendarChange(now.getTimeInMillis());
			if (change > 0 && (next == null || change < next.getTimeInMillis()))
			{
				next = Clock.now();
				next.setTimeInMillis(change);
			}
		}
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am == null)
			return;
		PendingIntent pi = timeAlarmIntent();
		am.cancel(pi);
		if (next == null)
			return;
		Logger.log(LOGTAG, "time alarm: " + Clock.formatTime(next.getTimeInMillis()));
		if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms())
			am.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
		else
			am.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
	}

	/**
	 * The next time within a day after nowMillis that a calendar event begins or ends (state 5);
	 * 0 when none.
	 */
	private long nextCalendarChange(long nowMillis)
	{
		long dayLater = nowMillis + 24 * 3600 * 1000L;
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, nowMillis);
		ContentUris.appendId(builder, dayLater);
		long next = 0;
		Cursor c = null;
		try
		{
			c = getContentResolver().query(builder.build(),
					new String[] { CalendarContract.Instances.BEGIN, CalendarContract.Instances.END }, null, null, null);
			while (c != null && c.moveToNext())
			{
				for (int i = 0; i < 2; i++)
				{
					long t = c.getLong(i);
					if (t > nowMillis && t <= dayLater && (next == 0 || t < next))
						next = t;
				}
			}
		}
		catch (Exception e)
		{
			Logger.warn(LOGTAG, "calendar query: " + e.getMessage());
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return next;
	}

	private void cancelTimeAlarm()
	{
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (am != null)
			am.cancel(timeAlarmIntent());
	}

	private PendingIntent timeAlarmIntent()
	{
		Intent intent = new Intent(ACTION_TIME_ALARM).setClass(this, ReceiverStaticInternal.class);
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
