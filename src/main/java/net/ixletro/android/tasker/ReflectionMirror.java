/*
 * Wraps Java reflection for the other helpers. It loads classes by name, looks up and opens
 * methods and fields, and invokes methods or reads and writes fields, turning failures into a log
 * line plus a null, false or default result. Method lookups feed handles into the invokeMethod
 * overloads, which pack up to three arguments and route them through one worker. That worker also
 * replaces null results with a default chosen by a return-kind code. initialize runs each helper's
 * set-up once, so their cached handles exist before use.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionMirror
{
    /**
     * Read and written only inside the synchronized initialize, so the helper set-up runs at most
     * once even with concurrent callers.
     */
    private static boolean initialized = false;

    /**
     * Looks the field up as public only and returns defaultValue when the field is missing or
     * getInt throws. For example, getFieldInt(obj, "x", -1) gives -1 when obj has no public field
     * x.
     */
    private static int getFieldIntAux(Object target, String fieldName, int defaultValue, boolean declared)
    {
        int value;
        Field field = findField(target, fieldName, false);
        if (field != null){
            try {
                value = field.getInt(target);
            } catch (Exception e){
                Logger.log("Mirror", "getFieldValueIntAux: " + e.toString() );
                value = defaultValue;
                }
            }else{
            value = defaultValue;
        }
        return value;
    }

    public static Class classForName(String className)
    {
        // Returns null instead of throwing when the class is absent; the helpers test this null
        // before looking up any methods.
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e){
            Logger.log("Mirror", className + ": unavailable" );
        }
        return clazz;
    }

    public static Object getFieldValue(Object target, String fieldName)
    {
        return getFieldValueAux(target, fieldName, false);
    }

    private static Object getFieldValueAux(Object target, String fieldName, boolean declared)
    {
        Object value = null;
        Field field = findField(target, fieldName, false);
        if (field != null){
            try {
                // field.get boxes primitive values; null comes back both for a missing field and
                // for a field that holds null.
                value = field.get(target);
            } catch (Exception e){
                Logger.log("Mirror", "getFieldValue: " + e.toString() );
            }
        }
        return value;
    }

    public static Object invokeMethod(Method method, Object target)
    {
        // This form passes kind -1, so no default replaces a null result.
        return invokeMethodAux(method, target, -1, null);
    }

    public static Object invokeMethod(Method method, Object target, int returnKind)
    {
        return invokeMethodAux(method, target, returnKind, null);
    }

    public static Object invokeMethod(Method method, Object target, int returnKind, Object arg1)
    {
        // The arguments go into an array whose length picks the branch in invokeMethodAux.
        Object args[] = new Object[1];
        args[0] = arg1;
        return invokeMethodAux(method, target, returnKind, args);
    }

    public static Object invokeMethod(Method method, Object target, int returnKind, Object arg1, Object arg2)
    {
        Object args[] = new Object[2];
        args[0] = arg1;
        args[1] = arg2;
        return invokeMethodAux(method, target, returnKind, args);
    }

    public static Object invokeMethod(Method method, Object target, int returnKind, Object arg1, Object arg2, Object arg3)
    {
        Object args[] = new Object[3];
        args[0] = arg1;
        args[1] = arg2;
        args[2] = arg3;
        return invokeMethodAux(method, target, returnKind, args);
    }

    /**
     * A null method is warned about and skipped. When TaskerUtils.isArrayEmpty reports the args
     * empty (the overloads without arguments pass null), the method is called with no arguments.
     * Any exception is logged through logInvokeException and forces the result to null. A null
     * result then maps by kind: 0 gives false, 1 gives 0, 2 and 4 give "", 3 and 5 stay null, and
     * -1 skips the mapping. For example, a missing handle with kind 1 returns Integer 0.
     */
    private static Object invokeMethodAux(Method method, Object target, int returnKind, Object[] args)
    {
        Object result = null;
        if (method == null)
            Logger.warn("Mirror", "invokeAux: ignoring null method" );
        else {
            try {
                if (!TaskerUtils.isArrayEmpty(args)){
                    switch (args.length){
                        case 1: result = method.invoke(target, new Object[] { args[0] });
                        break;
                        case 2: result = method.invoke(target, new Object[] { args[0], args[1] });
                        break;
                        default: result = method.invoke(target, new Object[] { args[0], args[1], args[2] });
                        break;
                    }
                }else{
                    result = method.invoke(target, new Object[0]);
                    }
            } catch (Exception e){
                logInvokeException(method, e);
                result = null;
            }
            }
        // a null result is replaced by a default value of the requested return kind
        if ((result == null) && (returnKind != -1)){
            if ((returnKind == 2)){
                result = "";
            }else if ((returnKind == 4)){
                result = "";
            }else if ((returnKind == 1)){
                result = Integer.valueOf(0);
            }else if ((returnKind == 0)){
                result = Boolean.valueOf(false);
            }else if ((returnKind == 3)){
                result = null;
            }else if ((returnKind == -1)){
                result = "";
            }else if ((returnKind == 5)){
                result = null;
            }else {
                Logger.warn("Mirror", "invokeAux: unknown return class" + returnKind );
            }
        }
        return result;
    }

    public static Method findDeclaredMethod(Class clazz, String methodName)
    {
        return findDeclaredMethodWithTypes(clazz, methodName, null);
    }

    public static Method findDeclaredMethodWithTypes(Class clazz, String methodName, Class[] parameterTypes)
    {
        // A declared lookup sees all members declared by this class itself, including non-public
        // ones, but none inherited from a superclass.
        Method method = findMethodAux(clazz, true, methodName, parameterTypes);
        checkMethodAvailable(method, clazz, methodName);
        return method;
    }

    /**
     * Null parameterTypes means a no-argument signature, not any overload. Found methods are made
     * accessible so protected or private ones can be invoked. A missing method is silent here
     * because checkMethodAvailable reports it; other errors, such as SecurityException, are
     * warned.
     */
    private static Method findMethodAux(Class clazz, boolean declared, String methodName, Class[] parameterTypes)
    {
        Method method = null;
        try {
            Method found;
            if (parameterTypes == null){
                if (declared)
                    method = clazz.getDeclaredMethod(methodName, new Class[0]);
                else
                    method = clazz.getMethod(methodName, new Class[0]);
            }else if (declared){
                found = clazz.getDeclaredMethod(methodName, parameterTypes);
                method = found;
            }else {
                found = clazz.getMethod(methodName, parameterTypes);
                method = found;
            }
            if (method != null)
                method.setAccessible(true);
        } catch (NoSuchMethodException e){
        } catch (Exception e){
            Logger.warn("Mirror", "getMethodWrapper: " + e.toString() );
        }
        return method;
    }

    /**
     * Each init fills its helper's static handles, and a helper whose class or method is absent
     * leaves them null. The flag is set last, so if any init throws it stays false, and a later
     * call reruns the whole sequence.
     */
    public static synchronized void initialize(Context context)
    {
        if (!initialized){
            ScrollBarHelper.initialize();
            MediaButtonRegistrar.initialize(context);
            SyncSettingsMirror.init();
            MultiCamera.init();
            CameraParameters.init();
            ClipDataMirror.init();
            ClipItemMirror.init();
            ClipboardMirror.init(context);
            ClipboardManagerMirror.init(context);
            ConnectivityMirror.init(context);
            DevicePolicyMirror.init();
            BluetoothClassHelper.initialize();
            BluetoothDeviceHelper.initialize();
            BluetoothAdapterHelper.initialize();
            InputMethodSubtypeMirror.init();
            InputMethodInfoMirror.init();
            InputMethodManagerMirror.init();
            NeighboringCellMirror.init();
            WallpaperMirror.init();
            PowerManagerMirror.init(context);
            StatusBarMirror.init(context);
            ForegroundServiceMirror.init();
            WifiManagerMirror.init(context);
            TelephonyMirror.init();
            TextToSpeechMirror.init();
            PackageManagerMirror.init();
            LocationMirror.init();
            FeatureSupport.init(context);
            NetworkMirror.init(context);
            initialized = true;
        }
    }

    /**
     * Reports missed method lookups; for example, a missing awakenScrollBars on View logs
     * "View.awakenScrollBars: unavailable".
     */
    private static void checkMethodAvailable(Method method, Class clazz, String methodName)
    {
        if (method == null){
            String className;
            if (clazz == null)
                className = "null: ";
            else
                className = clazz.getSimpleName();
            String message = className + "." + methodName + ": unavailable";
            Logger.log("Mirror", message );
        }
    }

    /**
     * Chooses the log line by the exception's exact class, so subclasses of the two named types
     * fall to the general message. For an InvocationTargetException, the flag handed to logIf is
     * false when the wrapped cause's text starts with the SecurityException class name.
     */
    public static void logInvokeException(Method method, Exception exception)
    {
        String methodName = method.getName();
        if (exception.getClass().equals(InvocationTargetException.class)){
            InvocationTargetException invocationException = (InvocationTargetException)exception;
            boolean notSecurityException = !invocationException.getCause().toString().startsWith(SecurityException.class.getName());
            String message = methodName + ": InvocationTarget: " + invocationException.toString() + ", " + invocationException.getTargetException().toString();
            Logger.logIf("Mirror", notSecurityException, message );
        }else if (exception.getClass().equals(IllegalAccessException.class)){
            String message = methodName + ": IllegalAccess: " + exception.toString() + ", " + exception.getCause();
            Logger.log("Mirror", message );
        }else {
            Logger.log("Mirror", methodName + ": invoke: general exception" + ": " + exception.toString());
            }
    }

    public static boolean hasPublicField(Class clazz, String fieldName, boolean declared)
    {
        boolean found = false;
        try {
            // getField matches public fields, including inherited ones; any lookup exception just
            // leaves found false.
            Field field = clazz.getField(fieldName);
            if (field != null)
                found = true;
        } catch (Exception e){
        }
        return found;
    }

    /**
     * Boxes the int and writes it to a public field of target's class. Returns true only when the
     * write happened; an IllegalAccessException gives false.
     */
    public static boolean setFieldValue(Object target, String fieldName, int value)
    {
        boolean done = false;
        Field field = findField(target, fieldName, false);
        if (field != null){
            try {
                field.set(target, Integer.valueOf(value));
                done = true;
            } catch (IllegalAccessException e){
            }
        }
        return done;
    }

    public static int getFieldInt(Object target, String fieldName, int defaultValue)
    {
        return getFieldIntAux(target, fieldName, defaultValue, false);
    }

    /**
     * Uses the no-argument constructor; access or instantiation failures are logged and yield
     * null.
     */
    static Object newInstance(Class clazz)
    {
        Object instance = null;
        try {
            instance = clazz.newInstance();
        } catch (IllegalAccessException e){
            Logger.logException("Mirror", "getNewObject " + clazz.getName(), e);
        } catch (InstantiationException e){
            Logger.logException("Mirror", "getNewObject " + clazz.getName(), e);
            }
        return instance;
    }

    /**
     * target must be non-null because its runtime class is read first. A missing field throws
     * inside the try and is logged, leaving null; a found field is made accessible before it is
     * returned.
     */
    private static Field findField(Object target, String fieldName, boolean declared)
    {
        Field field = null;
        Class clazz = target.getClass();
        try {
            if (declared)
                field = clazz.getDeclaredField(fieldName);
            else
                field = clazz.getField(fieldName);
            if (field != null)
                field.setAccessible(true);
        } catch (Exception e){
            Logger.log("Mirror", "getField: class: " + clazz.getName() + ": no field: " + fieldName );
        }
        return field;
    }

    public static Method findPublicMethod(Class clazz, String methodName)
    {
        return findPublicMethodWithTypes(clazz, methodName, null);
    }

    /**
     * A public lookup, which also finds inherited public methods.
     */
    public static Method findPublicMethodWithTypes(Class clazz, String methodName, Class[] parameterTypes)
    {
        Method method = findMethodAux(clazz, false, methodName, parameterTypes);
        checkMethodAvailable(method, clazz, methodName);
        return method;
    }

}
