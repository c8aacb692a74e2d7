/*
 * Calls View's protected awakenScrollBars(int) by reflection. The method is looked up only on SDK
 * versions above 5; below that the handle stays null and isAvailable is false.
 */
package net.ixletro.android.tasker;

import android.view.View;

import java.lang.reflect.Method;

public final class ScrollBarHelper
{
    private static Method awakenScrollBarsMethod = null;

    public static void initialize()
    {
        // A declared lookup is needed because the method is protected on View.
        if (TaskerUtils.getSdkVersion() > 5)
            awakenScrollBarsMethod = ReflectionMirror.findDeclaredMethodWithTypes(View.class, "awakenScrollBars", new Class[] { Integer.TYPE });
    }

    public static void awakenScrollBars(View view, int duration)
    {
        ReflectionMirror.invokeMethod(awakenScrollBarsMethod, view, -1, Integer.valueOf(2000));
    }

    public static boolean isAvailable()
    {
        return awakenScrollBarsMethod != null;
    }
}
