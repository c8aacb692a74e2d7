package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The device's Bluetooth adapter, fetched when constructed: through BluetoothManager from SDK 18
 * on, BluetoothAdapter.getDefaultAdapter before that.
 */
public final class BTDevice
{
	private final BluetoothAdapter adapter;

	public BTDevice(Context context)
	{
		BluetoothAdapter a = null;
		if (TaskerUtils.getSdkVersion() >= 18)
		{
			BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bm != null)
				a = bm.getAdapter();
		}
		else
			a = BluetoothAdapter.getDefaultAdapter();
		adapter = a;
	}

	/**
	 * True when the device has no Bluetooth adapter.
	 */
	public boolean isUnavailable()
	{
		return adapter == null;
	}

	public boolean isEnabled()
	{
		return adapter.isEnabled();
	}

	/**
	 * One of BluetoothAdapter's STATE_ values: 10 off, 11 turning on, 12 on, 13 turning off.
	 */
	public int getState()
	{
		return adapter.getState();
	}
}
