/*
 * Gets, sets and clears the wallpaper through Context methods found by reflection, each invoked on
 * the Context the caller supplies. init looks up getWallpaper, setWallpaper(Bitmap) and
 * clearWallpaper on the Context class with no version check. isAvailable tests only
 * getWallpaperMethod, so it does not show that the setter or the clear method was found.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

public final class WallpaperMirror
{
	public static Drawable getWallpaper (Context context)
	{
		return (Drawable)ReflectionMirror.invokeMethod (getWallpaperMethod, 
				context);
	}
	
	public static void setWallpaper (Context context, Bitmap bitmap)
	{
		ReflectionMirror.invokeMethod (setWallpaperMethod, 
				context,
				-1,
				bitmap);
	}

	public static void clearWallpaper (Context context)
	{
		ReflectionMirror.invokeMethod (clearWallpaperMethod, 
				context);
	}

	private static Method getWallpaperMethod = null;
	private static Method setWallpaperMethod = null;
	private static Method clearWallpaperMethod = null;

	public static void init()
	{
		getWallpaperMethod = ReflectionMirror.findPublicMethod (
				Context.class, 
				"getWallpaper");
		
		// The setter must take exactly one Bitmap; other overloads, such as the InputStream form,
		// do not match this parameter list.
		setWallpaperMethod = ReflectionMirror.findPublicMethodWithTypes (
				Context.class, 
				"setWallpaper",
				new Class [] { Bitmap.class });

		clearWallpaperMethod = ReflectionMirror.findPublicMethod (
				Context.class, 
				"clearWallpaper");
	}

	public static boolean isAvailable()
	{
		return (getWallpaperMethod != null);
	}
}
