/*
 * Reads the address, name, bond state and class object from a Bluetooth device by reflection.
 * initialize loads the class and caches the four handles that the getters pass to
 * ReflectionMirror.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class BluetoothDeviceHelper
{
    /**
     * Only this field decides isAvailable; if the class is found but a method is missing,
     * availability is still reported and that getter returns its default.
     */
    private static Class bluetoothDeviceClass = null;
    private static Method getBluetoothClassMethod = null;
    private static Method getAddressMethod = null;

    private static Method getNameMethod = null;
    private static Method getBondStateMethod = null;

    public static String getAddress(Object device)
    {
        // Kind 2 means an unknown address comes back as "" rather than null.
        return (String)ReflectionMirror.invokeMethod(getAddressMethod, device, 2);
    }

    public static void initialize()
    {
        bluetoothDeviceClass = ReflectionMirror.classForName("android.bluetooth.BluetoothDevice");
        if (bluetoothDeviceClass != null){
            getAddressMethod = ReflectionMirror.findPublicMethod(bluetoothDeviceClass, "getAddress");
            getNameMethod = ReflectionMirror.findPublicMethod(bluetoothDeviceClass, "getName");
            getBondStateMethod = ReflectionMirror.findPublicMethod(bluetoothDeviceClass, "getBondState");
            getBluetoothClassMethod = ReflectionMirror.findPublicMethod(bluetoothDeviceClass, "getBluetoothClass");
        }
    }

    public static String getName(Object device)
    {
        return (String)ReflectionMirror.invokeMethod(getNameMethod, device, 2);
    }

    public static boolean isAvailable()
    {
        return bluetoothDeviceClass != null;
    }

    public static int getBondState(Object device)
    {
        // Kind 1 yields 0 when the call cannot be made, so unboxing stays safe.
        return ((Integer)ReflectionMirror.invokeMethod(getBondStateMethod, device, 1)).intValue();
    }

    public static Object getBluetoothClass(Object device)
    {
        // No return kind is passed, so this can return null.
        return ReflectionMirror.invokeMethod(getBluetoothClassMethod, device);
    }
}
