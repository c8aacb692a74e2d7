/*
 * An action argument that holds one image source: a built-in drawable id, an activity's icon
 * (package plus class), an icon-pack entry (package plus icon name), a URI, a file path, or a
 * variable. Each setter calls reset first, so setting one source clears the others. createTab
 * writes the fields under short keys, and the reader constructor reads them back, upgrading ids
 * from version-1 data. getResolvedUri turns the source into a Uri, which getBitmap and getDrawable
 * load from. getShortcutIconResource names the source as a package and resource for shortcuts.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.Set;

public class ImageArgIcon extends ActionArg
{
  /**
   * Used when no string source is set. R.drawable.zzh_icon_icon marks the default and is never
   * written by createTab.
   */
  private int iconResId;
  /**
   * Shared by the activity-icon and icon-pack forms; isBuiltin does not look at it.
   */
  private String packageName;
  private String className;
  private String iconName;
  private String uriString;
  private String fileName;
  /**
   * Takes precedence over every other source in getResolvedUri and getDisplayName.
   */
  private String varName;

  /**
   * Matches the version 2 that createTab writes and the reader constructor expects.
   */
  public static int getVersion()
  {
    return 2;
  }

  public static String getTypeName()
  {
    return "Img";
  }

  public ImageArgIcon()
  {
    reset();
  }

  public ImageArgIcon(int resId)
  {
    reset();
    setIconResId(resId);
  }

  /**
   * Each string field comes from its short key; the icon id is handled separately because
   * createTab leaves out the default.
   */
  public ImageArgIcon(ActionDataReader reader)
  {
    super(reader, "Img", 2);
    this.packageName = reader.getString("pkg");
    this.className = reader.getString("cls");
    this.iconName = reader.getString("nme");
    this.fileName = reader.getString("fle");
    this.uriString = reader.getString("uri");
    this.varName = reader.getString("var");
    if (reader.has("icn"))
    {
      this.iconResId = reader.getInt("icn");
      // Ids stored by version-1 data are shifted onto the current drawable ids.
      if (reader.getVersion() < 2)
        this.iconResId = upgradeIconResId(this.iconResId);
    }
    else
    {
      // A missing "icn" means the default id was saved, since createTab omits it.
      this.iconResId = R.drawable.zzh_icon_icon;
    }
  }

  // Maps a builtin icon id stored by version 1 data onto the current drawable ids.
  public static int upgradeIconResId(int resId)
  {
    int upgraded = resId;
    // Every threshold is compared with the original resId, and each one passed adds 1, so the
    // shifts stack. For example, 2130837562 passes the first two tests and becomes 2130837564,
    // while 2130837529 is unchanged.
    if (resId >= 2130837530)
      upgraded++;
    if (resId >= 2130837562)
      upgraded++;
    if (resId >= 2130837573)
      upgraded++;
    if (resId != upgraded)
      Logger.debug("ActionArgIcon", resId + " -> " + upgraded);
    return upgraded;
  }

  /**
   * isDefaultIcon needs fileName to be null, so this is true exactly when a file name is set.
   */
  public final boolean isFileIcon()
  {
    return (!isDefaultIcon()) && (hasFileName());
  }

  /**
   * A file or URI image can be shown larger than its icon.
   */
  public final boolean hasPreview()
  {
    return isFileIcon() || hasUri();
  }

  /**
   * A view showing the image at up to 512 pixels a side, or null when it doesn't load.
   */
  public final android.view.View createViewer(android.app.Activity activity)
  {
    // allowDefault is false, so outside the Kid app a default built-in icon resolves to no uri.
    Bitmap bitmap = getBitmap(activity, 512, 512, false, "preview");
    if (bitmap == null)
      return null;
    android.widget.ImageView view = new android.widget.ImageView(activity);
    view.setImageBitmap(bitmap);
    view.setAdjustViewBounds(true);
    return view;
  }

  /**
   * Picks a label in the order var, icon pack, uri, file; an activity icon or a built-in id gets
   * "<icon>".
   */
  public final String getDisplayName()
  {
    String name;
    if (hasVarName())
    {
      name = this.varName;
    }
    else if (hasIpackName())
    {
      // For package "a.b.pack" with icon "star", this gives "ipack:pack:star". A name with no dot
      // gives lastDot -1, so substring(0) keeps the whole name.
      int lastDot = this.packageName.lastIndexOf(".");
      name = "ipack:" + this.packageName.substring(lastDot + 1) + ":" + this.iconName;
    }
    else if (hasUri())
    {
      name = this.uriString;
    }
    else if (hasFileName())
    {
      name = this.fileName;
    }
    else
    {
      name = "<icon>";
    }
    return name;
  }

  /**
   * Copies by round-tripping through createTab and the reader constructor, so the copy holds
   * exactly what serialization keeps.
   */
  public final ImageArgIcon copy()
  {
    return new ImageArgIcon(createTab(0));
  }

  /**
   * Compares the seven source fields only; super.equals is not consulted.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof ImageArgIcon))
      return false;
    ImageArgIcon icon = (ImageArgIcon)other;
    return (this.iconResId == icon.iconResId) && (TaskerUtils.equalsNullSafe(this.packageName, icon.packageName)) && (TaskerUtils.equalsNullSafe(this.className, icon.className)) && (TaskerUtils.equalsNullSafe(this.iconName, icon.iconName)) && (TaskerUtils.equalsNullSafe(this.fileName, icon.fileName)) && (TaskerUtils.equalsNullSafe(this.uriString, icon.uriString)) && (TaskerUtils.equalsNullSafe(this.varName, icon.varName));
  }

  /**
   * Overwrites varName with the text after local substitution, so later calls and createTab see
   * the substituted value.
   */
  public final void resolveLocalVars(Context context, Bundle localVars)
  {
    if ((hasVarName()) && (localVars != null))
    {
      String oldName = this.varName;
      this.varName = VariableUtil.replaceVariablesFiltered(context, this.varName, false, true, localVars);
      Logger.debug("ActionArgIcon", "resolveLocalVars: " + oldName + " -> " + this.varName);
    }
  }

  /**
   * In the Kid app a built-in id is decoded straight from this app's resources. Otherwise the
   * resolved uri is loaded. The uri is resolved first in both cases, so the variable lookup and
   * its logging always run.
   */
  public final Bitmap getBitmap(Context context, int width, int height, boolean allowDefault, String tag)
  {
    Uri uri = getResolvedUri(context, allowDefault);
    return (Kid.isKidApp(context)) && (isBuiltin()) ? BitmapLoader.fromResource(context.getResources(), this.iconResId, width, height) : BitmapLoader.fromUri(context, uri, width, height, tag);
  }

  /**
   * An exception while loading is logged and treated as a failed load. A null bitmap falls back to
   * the zzz_warning drawable, so callers get a drawable even when loading fails.
   */
  public final Drawable getDrawable(Context context, int width, int height, boolean allowDefault)
  {
    Bitmap bitmap;
    try
    {
      bitmap = getBitmap(context, width, height, allowDefault, "argIcon");
    }
    catch (Exception e)
    {
      Logger.logException("ActionArgIcon", "getDrawable", e);
      bitmap = null;
    }
    return bitmap != null ? new BitmapDrawable(bitmap) : context.getResources().getDrawable(R.drawable.zzz_warning);
  }

  /**
   * getDrawable at 48 by 48 pixels.
   */
  public final Drawable getDefaultDrawable(Context context, boolean allowDefault)
  {
    return getDrawable(context, 48, 48, allowDefault);
  }

  /**
   * Without the default fallback, a default built-in icon gives null here.
   */
  public final Uri getUri(Context context)
  {
    return getResolvedUri(context, false);
  }

  /**
   * Sources are tried in the order var, uri, file, activity icon, then the shortcut resource,
   * which covers built-in ids and icon-pack names.
   */
  public final Uri getResolvedUri(Context context, boolean allowDefault)
  {
    Uri uri = null;
    PackageManager pm = context.getPackageManager();
    if (hasVarName())
    {
      String value = VariableUtil.replaceGlobalVariables(context, this.varName);
      Logger.debug("ActionArgIcon", "getResolvedVar: " + this.varName + " -> " + value);
      // A variable that yields null leaves the uri null.
      if (value != null)
      {
        if (value.startsWith(File.separator))
        {
          uri = Uri.fromFile(new File(value));
        }
        else if (!value.contains(":"))
        {
          String path = TaskerUtils.toExternalPath(value);
          uri = Uri.fromFile(new File(path));
        }
        else
        {
          uri = Uri.parse(value);
        }
      }
    }
    else if (hasUri())
    {
      uri = Uri.parse(this.uriString);
    }
    else if (hasFileName())
    {
      uri = Uri.parse("file://" + this.fileName);
    }
    else if (hasClassName())
    {
      // Looks up the activity's icon id, then builds a drawable resource uri inside that app's
      // package.
      int iconId = PackageUtil.getActivityIconResId(pm, new ComponentName(this.packageName, this.className));
      uri = ResourceUtils.getResourceUri(pm, this.packageName, iconId, "drawable");
    }
    else
    {
      Intent.ShortcutIconResource resource = getShortcutIconResource(context, allowDefault);
      if (resource != null)
        uri = Uri.parse("android.resource://" + resource.resourceName.replaceFirst(":", "/"));
    }
    return uri;
  }

  /**
   * Every setter starts with reset, so only the newly given fields are set and iconResId returns
   * to the default.
   */
  public final void setFileName(String fileName)
  {
    reset();
    this.fileName = fileName;
  }

  public final void setVarName(String varName)
  {
    reset();
    this.varName = varName;
  }

  public final void setUri(Uri uri)
  {
    reset();
    this.uriString = uri.toString();
  }

  public final void setIconResId(int resId)
  {
    reset();
    this.iconResId = resId;
  }

  public final void setPackageAndClass(String packageName, String className)
  {
    reset();
    this.packageName = packageName;
    this.className = className;
  }

  public final void setPackageAndIconName(String packageName, String iconName)
  {
    reset();
    this.iconName = iconName;
    this.packageName = packageName;
  }

  /**
   * Only "file" uris with a non-empty path are accepted, and they are stored as a file name. Other
   * schemes return false and change nothing. A uri without a scheme is logged as null.
   */
  public final boolean setFromUri(Uri uri)
  {
    boolean accepted = false;
    String scheme = uri.getScheme();
    if (scheme == null)
    {
      Logger.error("ActionArgIcon", "fromUri: null supplied");
    }
    else if (scheme.equals("file"))
    {
      String path = uri.getPath();
      if (TextUtils.isEmpty(path))
      {
        Logger.error("ActionArgIcon", "fromURI: empty path for file uri " + uri.toString());
      }
      else
      {
        setFileName(path);
        accepted = true;
      }
    }
    return accepted;
  }

  /**
   * Adds at most one reference, checking in the order icon pack, activity, file, built-in, uri.
   * The default icon adds none, and so does a variable source, because no branch matches it.
   */
  public final void collectReferences(Set<TaskerRef> refs)
  {
    TaskerRef ref = null;
    if (!isDefaultIcon())
    {
      if (hasIpackName())
        ref = new TaskerRef(RefType.IpackIcon, this.packageName);
      else if (hasClassName())
        ref = new TaskerRef(RefType.AppIcon, this.packageName);
      else if (hasFileName())
        ref = new TaskerRef(RefType.FileIcon, this.fileName);
      else if (isBuiltin())
        ref = new TaskerRef(RefType.BuiltinIcon, this.iconResId);
      else if (hasUri())
        ref = new TaskerRef(RefType.URIIcon, Uri.parse(this.uriString).toString());
    }
    if (ref != null)
      refs.add(ref);
  }

  /**
   * Activity icons and icon-pack entries are named in their own package. Built-in ids are named in
   * this app's package. Any other source gets this app's default icon only when allowDefault is
   * true; otherwise the result is null.
   */
  public final Intent.ShortcutIconResource getShortcutIconResource(Context context, boolean allowDefault)
  {
    Intent.ShortcutIconResource resource = null;
    PackageManager pm = context.getPackageManager();
    String resName;
    String resPackage;
    int resId;
    if (hasClassName())
    {
      ActivityInfo info = PackageUtil.getActivityInfo(pm, this.packageName, this.className);
      if (info != null)
      {
        resName = ResourceUtils.getResourceName(pm, info, info.getIconResource());
        resPackage = this.packageName;
      }
      else
      {
        resName = null;
        resPackage = null;
      }
      // If the activity isn't found, both names stay null and the default id decides the fallback
      // below.
      resId = R.drawable.zzh_icon_icon;
    }
    else if (isBuiltin())
    {
      resId = this.iconResId;
      resPackage = null;
      resName = null;
    }
    else if (hasIpackName())
    {
      resPackage = this.packageName;
      // Builds the package:type/name form that getResolvedUri rewrites into an android.resource
      // uri.
      resName = this.packageName + ":drawable/" + this.iconName;
      resId = R.drawable.zzh_icon_icon;
    }
    else
    {
      // File, uri and variable sources end here, with only the default icon as a possible
      // fallback.
      Logger.warn("ActionArgIcon", "can't export file icon for shortcut");
      resId = R.drawable.zzh_icon_icon;
      resName = null;
      resPackage = null;
    }
    if ((resPackage != null) && (resName != null))
    {
      resource = new Intent.ShortcutIconResource();
    }
    else if ((allowDefault) || (resId != R.drawable.zzh_icon_icon))
    {
      resource = new Intent.ShortcutIconResource();
      resPackage = context.getPackageName();
      resName = context.getResources().getResourceName(resId);
    }
    // Both branches fill in the same two fields here, so the fallback's this-app package and name
    // are applied too.
    if (resource != null)
    {
      resource.packageName = resPackage;
      resource.resourceName = resName;
    }
    return resource;
  }

  /**
   * Compares the package that owns iconResId with this app's package; only built-in icons can
   * return true.
   */
  public final boolean isFromOwnPackage(Context context)
  {
    Logger.debug("ActionArgIcon", context.getResources().getResourcePackageName(this.iconResId) + " conte: " + context.getPackageName());
    return (isBuiltin()) && (context.getResources().getResourcePackageName(this.iconResId).equals(context.getPackageName()));
  }

  /**
   * packageName is not checked, so data holding only "pkg" still counts as built-in.
   */
  public final boolean isBuiltin()
  {
    return (this.className == null) && (this.fileName == null) && (this.iconName == null) && (this.uriString == null) && (this.varName == null);
  }

  public final boolean isDefaultIcon()
  {
    return (isBuiltin()) && (this.iconResId == R.drawable.zzh_icon_icon);
  }

  public final boolean hasVarName()
  {
    return this.varName != null;
  }

  /**
   * An icon-pack entry is recognized by iconName alone.
   */
  public final boolean hasIpackName()
  {
    return this.iconName != null;
  }

  public final boolean hasClassName()
  {
    return this.className != null;
  }

  public final boolean hasFileName()
  {
    return this.fileName != null;
  }

  public final boolean hasUri()
  {
    return this.uriString != null;
  }

  /**
   * Writes only non-null fields, plus the icon id when it isn't the default, under the keys the
   * reader constructor reads, tagged version 2.
   */
  public final ActionDataReader createTab(int version)
  {
    ActionDataReader node = new ActionDataReader("Img", 2);
    super.writeBase(node);
    if (this.packageName != null)
      node.putString("pkg", this.packageName);
    if (this.uriString != null)
      node.putString("uri", this.uriString);
    if (this.varName != null)
      node.putString("var", this.varName);
    if (this.className != null)
      node.putString("cls", this.className);
    if (this.iconName != null)
      node.putString("nme", this.iconName);
    if (this.fileName != null)
      node.putString("fle", this.fileName);
    // Omitting the default lets the reader's missing-"icn" branch restore it.
    if (this.iconResId != R.drawable.zzh_icon_icon)
      node.putInt("icn", this.iconResId);
    return node;
  }

  public final int getIconResId()
  {
    return this.iconResId;
  }

  public final String getVarName()
  {
    return this.varName;
  }

  public final String getPackageName()
  {
    return this.packageName;
  }

  public final String getClassName()
  {
    return this.className;
  }

  public final String getIconName()
  {
    return this.iconName;
  }

  public final String getFileName()
  {
    return this.fileName;
  }

  /**
   * The state both no-argument construction and every setter start from: the default built-in icon
   * and no other source.
   */
  public final void reset()
  {
    this.iconResId = R.drawable.zzh_icon_icon;
    this.packageName = null;
    this.className = null;
    this.iconName = null;
    this.fileName = null;
    this.uriString = null;
    this.varName = null;
  }
}
