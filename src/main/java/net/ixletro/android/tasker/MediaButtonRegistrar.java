/*
 * Registers and unregisters a media-button receiver component with the audio service by
 * reflection. initialize fetches the AudioManager into a static field and looks up both methods
 * with a single ComponentName parameter. The two calls then invoke those methods on that shared
 * manager and log any failure instead of throwing it.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import java.lang.reflect.Method;

public final class MediaButtonRegistrar
{
    /**
     * Shared by both calls; when the context has no audio service, this and both handles stay
     * null.
     */
    private static AudioManager audioManager;
    private static Method registerReceiverMethod = null;
    private static Method unregisterReceiverMethod = null;

    public static void registerReceiver(ComponentName componentName)
    {
        try {
            // The component goes into a one-element argument array matching the ComponentName
            // signature chosen in initialize.
            registerReceiverMethod.invoke(audioManager, new Object[] { componentName });
        } catch (Exception e){
            ReflectionMirror.logInvokeException(registerReceiverMethod, e);
        }
    }

    public static void initialize(Context context)
    {
        // "audio" is the system service name that returns the AudioManager.
        audioManager = (AudioManager)context.getSystemService("audio");
        if (audioManager != null){
            Class audioManagerClass = AudioManager.class;
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = ComponentName.class;
            registerReceiverMethod = ReflectionMirror.findPublicMethodWithTypes(audioManagerClass, "registerMediaButtonEventReceiver", parameterTypes);
            Class audioManagerClass2 = AudioManager.class;
            Class[] parameterTypes2 = new Class[1];
            parameterTypes2[0] = ComponentName.class;
            unregisterReceiverMethod = ReflectionMirror.findPublicMethodWithTypes(audioManagerClass2, "unregisterMediaButtonEventReceiver", parameterTypes2);
        }
    }

    public static boolean isAvailable()
    {
        boolean available = false;
        // Available only when both lookups succeeded; either one alone gives false.
        if ((registerReceiverMethod != null) && (unregisterReceiverMethod != null))
            available = true;
        return available;
    }

    public static void unregisterReceiver(ComponentName componentName)
    {
        try {
            unregisterReceiverMethod.invoke(audioManager, new Object[] { componentName });
        } catch (Exception e){
            ReflectionMirror.logInvokeException(unregisterReceiverMethod, e);
        }
    }
}
