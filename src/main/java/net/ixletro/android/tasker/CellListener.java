package net.ixletro.android.tasker;

import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * The monitor's phone state listener: signal level, cell location and service state changes go
 * to its PhoneStateHandler as messages what 0, 1 and 2 with the new value in arg1; the last cell
 * location is kept for the handler to read.
 */
final class CellListener extends PhoneStateListener
{
	private final Handler handler;
	private CellLocation lastLocation = null;

	CellListener(Handler handler)
	{
		this.handler = handler;
	}

	CellLocation getLastLocation()
	{
		return lastLocation;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		handler.obtainMessage(0, signalStrength.getLevel(), 0).sendToTarget();
	}

	@Override
	public void onCellLocationChanged(CellLocation location)
	{
		lastLocation = location;
		handler.obtainMessage(1, 0, 0).sendToTarget();
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState)
	{
		handler.obtainMessage(2, serviceState.getState(), 0).sendToTarget();
	}
}
