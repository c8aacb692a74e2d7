/*
 * Reaches the platform Bluetooth adapter through reflection, so callers pass plain Objects.
 * initialize must run first: it loads the class and caches four Method handles in static fields.
 * Each accessor hands its handle to ReflectionMirror, which logs and returns a default instead of
 * throwing when a handle is null or the call fails.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class BluetoothAdapterHelper
{
    /**
     * Null until initialize finds the class; isAvailable reports only this, not whether each
     * method lookup succeeded.
     */
    private static Class bluetoothAdapterClass = null;
    private static Method getDefaultAdapterMethod = null;
    private static Method getBondedDevicesMethod = null;
    private static Method setNameMethod = null;
    private static Method getNameMethod = null;

    public static Object getBondedDevices(Object adapter)
    {
        return ReflectionMirror.invokeMethod(getBondedDevicesMethod, adapter);
    }

    public static void initialize()
    {
        bluetoothAdapterClass = ReflectionMirror.classForName("android.bluetooth.BluetoothAdapter");
        if (bluetoothAdapterClass != null){
            getDefaultAdapterMethod = ReflectionMirror.findPublicMethod(bluetoothAdapterClass, "getDefaultAdapter");
            getBondedDevicesMethod = ReflectionMirror.findPublicMethod(bluetoothAdapterClass, "getBondedDevices");
            getNameMethod = ReflectionMirror.findPublicMethod(bluetoothAdapterClass, "getName");
            Class adapterClass = bluetoothAdapterClass;
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            setNameMethod = ReflectionMirror.findPublicMethodWithTypes(adapterClass, "setName", parameterTypes);
        }
    }

    public static boolean setName(Object adapter, String name)
    {
        try {
            boolean result = ((Boolean)setNameMethod.invoke(adapter, new Object[] { name })).booleanValue();
            return result;
        } catch (Exception e){
            ReflectionMirror.logInvokeException(setNameMethod, e);
        }
        return false;
    }

    public static Object getDefaultAdapter()
    {
        // getDefaultAdapter is static, so the target is null; no return kind is given, so a
        // missing handle yields null rather than a default.
        return ReflectionMirror.invokeMethod(getDefaultAdapterMethod, null);
    }

    public static String getName(Object adapter)
    {
        // Kind 2 turns a null result into "", so callers get an empty name instead of null.
        return (String)ReflectionMirror.invokeMethod(getNameMethod, adapter, 2);
    }

    public static boolean isAvailable()
    {
        return bluetoothAdapterClass != null;
    }
}
