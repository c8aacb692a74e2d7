/*
 * Stores one app reference as package, class and label, and converts it to and from an
 * ActionDataReader under the keys appPkg, appClass and label. Every setting path goes through
 * setApp, which normalizes the package name. hasPackage gates both the reported app reference and
 * the icon lookup, which also needs a class name.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Set;

public class AppActionArg extends ActionArg
{
    final static String ARG_TYPE = "App";
    final static String ARG_CONTAINER_TYPE = "AppArg";

    final static int TYPE_ID_APP = 1;

    private String packageName;
    private String className;
    private String label;

    public AppActionArg()
    {
    }

    public AppActionArg(String p, String c, String l)
    {
        setApp(p, c, l);
    }

    public AppActionArg(ActionDataReader b)
    {
        super(b, ARG_TYPE, TYPE_ID_APP);
        // These keys must stay the same as the ones createTab writes.
        setApp(b.getString("appPkg"), b.getString("appClass"), b.getString("label"));
    }

    public final Drawable getIcon(PackageManager pm)
    {
        Drawable result = null;
        // An icon needs both package and class; without them a warning is logged and null is
        // returned.
        if (hasPackage() && className != null)
        {
            // If the component is not installed, the NameNotFoundException is swallowed and null
            // comes back.
            try 
            {
                ComponentName cn = new ComponentName(packageName, className);
                result = pm.getActivityIcon(cn);
            } 
            catch (PackageManager.NameNotFoundException e) 
            {
            } // no icon available
        }
        else
        	Logger.warn("ActionArgApp", "no icon specified yet");
                        
        return result;
    }

    /**
     * The app, when a package is set, so that a missing app is reported.
     */
    @Override
    public final void collectReferences(Set<TaskerRef> refs)
    {
        if (hasPackage())
            refs.add(new TaskerRef(RefType.App, packageName));
    }

    public final void setApp(String p, String c, String l)
    {
        packageName = TaskerUtils.normalizePackageName(p);
        className = c;
        label = l;		
    }
    
    public final String getPackageName()
    { return packageName; }
    
    public final String getClassName()
    { return className; }
    
    public final boolean hasPackage()
    { return packageName != null; }
    
    @Override
    public String toString()
    {
    	// Returns the raw label, which may be null; getLabel gives ??? in that case.
    	return label;
    }
    
    public final String getLabel()
    {
    	return (label == null ? "???" : label);
    }
    
    public final ImageArgIcon toComponentName()
    {
        ImageArgIcon r = new ImageArgIcon();
        // The icon holder gets the same package and class, either of which may be null.
        r.setPackageAndClass(packageName, className);
        return r;
    }

    public static String getAppArgType()
    { return ARG_CONTAINER_TYPE; }
    
    public static String getArgType()
    { return "Arg"; }

    public static int getTypeId()
    { return TYPE_ID_APP; }

    public final ActionDataReader createTab(int version)
    {
        ActionDataReader b = new ActionDataReader(ARG_TYPE, TYPE_ID_APP);
        // Base fields go in first, into a reader tagged with ARG_TYPE and TYPE_ID_APP, matching
        // what the reading constructor passes to its superclass.
        super.writeBase(b);
        b.putString("appPkg", packageName);
        b.putString("appClass", className);
        b.putString("label", label);
        return b;
    }

    public static String getAppType()
    { return ARG_TYPE; }
}
