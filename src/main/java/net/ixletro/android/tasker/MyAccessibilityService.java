package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * The accessibility service that the user switches on in the system settings. It turns window,
 * notification and view-click events into the app's internal broadcasts for events 463
 * (net.ixletro.android.tasker.NWINNY), 461 (NNORUM) and 462 (ACCESSY), handed to the monitor, and
 * keeps %WIN (the window title) and %NTITLE (the last notification text).
 */
public class MyAccessibilityService extends AccessibilityService
{
	private static final String LOGTAG = "MyAccessibilityService";

	static final String ACTION_WINDOW = "net.ixletro.android.tasker.NWINNY";
	static final String ACTION_NOTIFICATION = "net.ixletro.android.tasker.NNORUM";
	static final String ACTION_CLICK = "net.ixletro.android.tasker.ACCESSY";

	/** extras of the internal broadcasts */
	static final String EXTRA_PACKAGE = "pkg";
	static final String EXTRA_CLASS = "cls";
	static final String EXTRA_TEXT = "text";
	/** for clicks: EventSpecs.getWidgetTypeCode of the clicked view's class */
	static final String EXTRA_WIDGET_TYPE = "wtype";
	/** for clicks: 1 click, 2 long click, as EventSpecs.getEventFlagsFor */
	static final String EXTRA_CLICK_TYPE = "ctype";

	/** VariableUtil indexes of %NTITLE and %WIN */
	private static final int VAR_NTITLE = 60;
	private static final int VAR_WIN = 99;

	private static volatile boolean running = false;

	/**
	 * Whether the user has the service switched on and the system has bound it.
	 */
	public static boolean isRunning()
	{
		return running;
	}

	/**
	 * Whether the device has an accessibility manager at all.
	 */
	public static boolean isAvailable(Context context)
	{
		return context.getSystemService(Context.ACCESSIBILITY_SERVICE) != null;
	}

	@Override
	protected void onServiceConnected()
	{
		super.onServiceConnected();
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED | AccessibilityEvent.TYPE_VIEW_LONG_CLICKED
				| AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = 100;
		setServiceInfo(info);
		running = true;
		Logger.info(LOGTAG, "connected");
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		String text = joinText(event.getText());
		Intent intent;

		switch (event.getEventType())
		{
		case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
			VariableUtil.storeByIndex(this, VAR_WIN, text);
			intent = new Intent(ACTION_WINDOW);
			break;

		case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
			VariableUtil.storeByIndex(this, VAR_NTITLE, text);
			intent = new Intent(ACTION_NOTIFICATION);
			break;

		case AccessibilityEvent.TYPE_VIEW_CLICKED:
		case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
			intent = new Intent(ACTION_CLICK);
			intent.putExtra(EXTRA_CLICK_TYPE, event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED ? 1 : 2);
			intent.putExtra(EXTRA_WIDGET_TYPE,
					EventSpecs.getWidgetTypeCode(event.getClassName() == null ? null : event.getClassName().toString()));
			break;

		default:
			return;
		}

		if (event.getPackageName() != null)
			intent.putExtra(EXTRA_PACKAGE, event.getPackageName().toString());
		if (event.getClassName() != null)
			intent.putExtra(EXTRA_CLASS, event.getClassName().toString());
		intent.putExtra(EXTRA_TEXT, text);
		MonitorService.handleIntent(this, intent, -1);
	}

	@Override
	public void onInterrupt()
	{
		// no feedback of its own to stop
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		running = false;
		Logger.info(LOGTAG, "unbound");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		running = false;
		super.onDestroy();
	}

	/**
	 * The event's text parts joined with spaces; "" when there are none.
	 */
	private static String joinText(List<CharSequence> parts)
	{
		StringBuilder sb = new StringBuilder();
		if (parts != null)
		{
			for (CharSequence part : parts)
			{
				if (part == null)
					continue;
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
