/*
 * Reads the major and full device-class numbers from a Bluetooth class object by reflection, using
 * handles cached by initialize.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class BluetoothClassHelper
{
    private static Method getMajorDeviceClassMethod = null;
    private static Method getDeviceClassMethod = null;

    public static int getMajorDeviceClass(Object bluetoothClass)
    {
        // Return kind 1 makes a missing handle or failed call come back as Integer 0, so intValue
        // never unboxes null, and 0 becomes the answer.
        return ((Integer)ReflectionMirror.invokeMethod(getMajorDeviceClassMethod, bluetoothClass, 1)).intValue();
    }

    public static void initialize()
    {
        Class bluetoothClassClass = ReflectionMirror.classForName("android.bluetooth.BluetoothClass");
        if (bluetoothClassClass != null){
            getMajorDeviceClassMethod = ReflectionMirror.findPublicMethod(bluetoothClassClass, "getMajorDeviceClass");
            getDeviceClassMethod = ReflectionMirror.findPublicMethod(bluetoothClassClass, "getDeviceClass");
        }
    }

    public static int getDeviceClass(Object bluetoothClass)
    {
        return ((Integer)ReflectionMirror.invokeMethod(getDeviceClassMethod, bluetoothClass, 1)).intValue();
    }
}
