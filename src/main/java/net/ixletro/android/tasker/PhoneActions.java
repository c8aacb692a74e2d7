package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.android.internal.telephony.ITelephony;

import java.io.File;

/**
 * The phone actions of group 90 as ExecuteService runs them: call, block, divert and revert calls
 * (the call filter), end call, take call, silence ringer, call log, contacts, SMS and MMS compose,
 * send SMS (to each number of arg 0, split into parts as needed), data SMS, radio status (the
 * hidden ITelephony) and bluetooth SCO.
 */
final class PhoneActions
{
	private static final String LOGTAG = "E";

	static final int ACTION_SEND_SMS = 41;
	static final int ACTION_DATA_SMS = 42;
	static final int ACTION_CALL = 90;
	static final int ACTION_BLOCK_CALLS = 95;
	static final int ACTION_DIVERT_CALLS = 97;
	static final int ACTION_REVERT_CALLS = 99;
	static final int ACTION_MMS_COMPOSE = 111;
	static final int ACTION_SMS_COMPOSE = 250;
	static final int ACTION_BLUETOOTH_SCO = 296;
	static final int ACTION_TAKE_CALL = 731;
	static final int ACTION_RADIO_STATUS = 732;
	static final int ACTION_END_CALL = 733;
	static final int ACTION_SILENCE_RINGER = 734;
	static final int ACTION_CONTACTS = 909;
	static final int ACTION_CALL_LOG = 910;

	private final Context context;

	PhoneActions(Context context)
	{
		this.context = context;
	}

	static boolean handles(int code)
	{
		switch (code)
		{
		case ACTION_SEND_SMS:
		case ACTION_DATA_SMS:
		case ACTION_CALL:
		case ACTION_BLOCK_CALLS:
		case ACTION_DIVERT_CALLS:
		case ACTION_REVERT_CALLS:
		case ACTION_MMS_COMPOSE:
		case ACTION_SMS_COMPOSE:
		case ACTION_BLUETOOTH_SCO:
		case ACTION_TAKE_CALL:
		case ACTION_RADIO_STATUS:
		case ACTION_END_CALL:
		case ACTION_SILENCE_RINGER:
		case ACTION_CONTACTS:
		case ACTION_CALL_LOG:
			return true;
		default:
			return false;
		}
	}

	ActionResult run(TaskAction action, Bundle locals)
	{
		switch (action.getCode())
		{
		case ACTION_SEND_SMS:
			return sendSms(action, locals);
		case ACTION_DATA_SMS:
		{
			String number = ExecuteService.getArgString(context, 0, action, locals).trim();
			int port = ExecuteService.getArgInt(context, 1, action, locals);
			String data = ExecuteService.getArgString(context, 2, action, locals);
			if (number.length() == 0)
				return ActionResult.Err;
			SmsManager.getDefault().sendDataMessage(number, null, (short) port, data.getBytes(), null, null);
			return ActionResult.OK;
		}
		case ACTION_CALL:
		{
			// arg 1: dial straight away, else show the dialler with the number
			String number = ExecuteService.getArgString(context, 0, action, locals).trim();
			String what = action.getBoolArg(1).getValue() ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
			return AppActions.start(context, new Intent(what, Uri.fromParts("tel", number, null)));
		}
		case ACTION_BLOCK_CALLS:
		case ACTION_DIVERT_CALLS:
		case ACTION_REVERT_CALLS:
			return callFilter(action, locals);
		case ACTION_SMS_COMPOSE:
		{
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto",
					ExecuteService.getArgString(context, 0, action, locals), null));
			i.putExtra("sms_body", ExecuteService.getArgString(context, 1, action, locals));
			return AppActions.start(context, i);
		}
		case ACTION_MMS_COMPOSE:
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra("address", ExecuteService.getArgString(context, 0, action, locals));
			i.putExtra("subject", ExecuteService.getArgString(context, 1, action, locals));
			i.putExtra("sms_body", ExecuteService.getArgString(context, 2, action, locals));
			String file = ExecuteService.getArgString(context, 3, action, locals).trim();
			if (file.length() > 0)
			{
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(TaskerUtils.toExternalPath(file))));
				i.setType(TaskerUtils.getMimeType(new File(file)));
			}
			else
				i.setType("text/plain");
			return AppActions.start(context, i);
		}
		case ACTION_CONTACTS:
			return AppActions.start(context, new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
		case ACTION_CALL_LOG:
			return AppActions.start(context, new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI));
		case ACTION_TAKE_CALL:
		case ACTION_END_CALL:
		case ACTION_SILENCE_RINGER:
			return telecom(action.getCode());
		case ACTION_RADIO_STATUS:
		{
			ITelephony t = TaskerUtils.getTelephonyService(context);
			if (t == null)
				return ActionResult.Err;
			try
			{
				return t.setRadio(action.getBoolArg(0).getValue()) ? ActionResult.OK : ActionResult.Err;
			}
			catch (Exception e)
			{
				Logger.warn(LOGTAG, "radio: " + e);
				return ActionResult.Err;
			}
		}
		case ACTION_BLUETOOTH_SCO:
		{
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (action.getBoolArg(0).getValue())
				am.startBluetoothSco();
			else
				am.stopBluetoothSco();
			am.setBluetoothScoOn(action.getBoolArg(0).getValue());
			return ActionResult.OK;
		}
		default:
			return ActionResult.Err;
		}
	}

	/**
	 * arg 0 the numbers (comma separated), arg 1 the message, arg 2 also stored in the messaging
	 * app's sent box (done by the system on this Android).
	 */
	private ActionResult sendSms(TaskAction action, Bundle locals)
	{
		String numbers = ExecuteService.getArgString(context, 0, action, locals);
		String message = ExecuteService.getArgString(context, 1, action, locals);
		SmsManager sms = SmsManager.getDefault();
		int sent = 0;
		for (String number : numbers.split(","))
		{
			number = number.trim();
			if (number.length() == 0)
				continue;
			// a message longer than one SMS goes in parts
			if (SmsMessage.calculateLength(message, false)[0] > 1)
				sms.sendMultipartTextMessage(number, null, sms.divideMessage(message), null, null);
			else
				sms.sendTextMessage(number, null, message, null, null);
			sent++;
		}
		if (sent == 0)
		{
			Logger.warn(LOGTAG, "send sms: no number");
			return ActionResult.Err;
		}
		return ActionResult.OK;
	}

	/**
	 * Block, divert and revert write the call filter entries (Constants.CALL_FILTER_PREFS) that
	 * ReceiverStaticCallBlocker and ReceiverStaticCallRewriter match calls against: arg 0 the
	 * number pattern, for divert arg 1 the number to call instead. Revert removes the pattern's
	 * entry, or all entries when it has none. The receivers are then switched to the entries left.
	 */
	private ActionResult callFilter(TaskAction action, Bundle locals)
	{
		String pattern = ExecuteService.getArgString(context, 0, action, locals).trim();
		android.content.SharedPreferences.Editor filters =
				context.getSharedPreferences(Constants.CALL_FILTER_PREFS, 0).edit();
		if (pattern.length() == 0)
		{
			// the pattern is optional in the spec: revert without one reverts every entry
			if (action.getCode() != ACTION_REVERT_CALLS)
				return ActionResult.Err;
			filters.clear();
		}
		else if (action.getCode() == ACTION_BLOCK_CALLS)
			filters.putString(pattern, "block");
		else if (action.getCode() == ACTION_DIVERT_CALLS)
		{
			String to = ExecuteService.getArgString(context, 1, action, locals).trim();
			if (to.length() == 0)
				return ActionResult.Err;
			filters.putString(pattern, to);
		}
		else
			filters.remove(pattern);
		filters.commit();
		TaskerUtils.updateCallReceivers(context, false);
		return ActionResult.OK;
	}

	@SuppressWarnings("deprecation")
	private ActionResult telecom(int code)
	{
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		if (tm == null)
			return ActionResult.Err;
		try
		{
			if (code == ACTION_TAKE_CALL)
				tm.acceptRingingCall();
			else if (code == ACTION_END_CALL)
				return tm.endCall() ? ActionResult.OK : ActionResult.Err;
			else
				tm.silenceRinger();
			return ActionResult.OK;
		}
		catch (SecurityException e)
		{
			Logger.warn(LOGTAG, "telecom: " + e.getMessage());
			return ActionResult.Err;
		}
	}

}
