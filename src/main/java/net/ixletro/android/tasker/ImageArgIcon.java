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

/**
 * An icon argument with one source at a time: a builtin id, an activity icon, an icon-pack name, a
 * file, a URI or a variable. Every setter resets all fields first to keep that rule.
 */
public class ImageArgIcon extends ActionArg
{
  private int iconResId;
  private String packageName;
  private String className;
  private String iconName;
  private String uriString;
  private String fileName;
  private String varName;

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

  public ImageArgIcon(int paramInt)
  {
    reset();
    setIconResId(paramInt);
  }

  public ImageArgIcon(ActionDataReader paramElementState)
  {
    super(paramElementState, "Img", 2);
    this.packageName = paramElementState.getString("pkg");
    this.className = paramElementState.getString("cls");
    this.iconName = paramElementState.getString("nme");
    this.fileName = paramElementState.getString("fle");
    this.uriString = paramElementState.getString("uri");
    this.varName = paramElementState.getString("var");
    if (paramElementState.has("icn"))
    {
      this.iconResId = paramElementState.getInt("icn");
      // Only data older than version 2 needs its resource id shifted.
      if (paramElementState.getVersion() < 2)
        this.iconResId = upgradeIconResId(this.iconResId);
    }
    else
    {
      // A missing icn key means the default icon, which matches toStorage omitting it.
      this.iconResId = R.drawable.zzh_icon_icon;
    }
  }

  // Maps a builtin icon id stored by version 1 data onto the current drawable ids.
  public static int upgradeIconResId(int paramInt)
  {
    // Each threshold is compared with the original id, so each can add one. An id at or above the
    // third threshold gains 3, and one below the first is unchanged.
    int i = paramInt;
    if (paramInt >= 2130837530)
      i++;
    if (paramInt >= 2130837562)
      i++;
    if (paramInt >= 2130837573)
      i++;
    if (paramInt != i)
      Logger.debug("ActionArgIcon", paramInt + " -> " + i);
    return i;
  }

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
    Bitmap bitmap = getBitmap(activity, 512, 512, false, "preview");
    if (bitmap == null)
      return null;
    android.widget.ImageView view = new android.widget.ImageView(activity);
    view.setImageBitmap(bitmap);
    view.setAdjustViewBounds(true);
    return view;
  }

  public final String getDisplayName()
  {
    String str;
    // Precedence is variable, icon-pack, URI, file, then a fixed placeholder. Package "a.b.pack"
    // with icon "star" gives "ipack:pack:star", and a package with no dot is used whole.
    if (hasVarName())
    {
      str = this.varName;
    }
    else if (hasIpackName())
    {
      int i = this.packageName.lastIndexOf(".");
      str = "ipack:" + this.packageName.substring(i + 1) + ":" + this.iconName;
    }
    else if (hasUri())
    {
      str = this.uriString;
    }
    else if (hasFileName())
    {
      str = this.fileName;
    }
    else
    {
      str = "<icon>";
    }
    return str;
  }

  public final ImageArgIcon copy()
  {
    // Copies through the storage form, so a new field must be handled in both toStorage and the
    // storage constructor or copies drop it.
    return new ImageArgIcon(createTab(0));
  }

  public boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof ImageArgIcon))
      return false;
    ImageArgIcon localImageArgIcon = (ImageArgIcon)paramObject;
    return (localImageArgIcon != null) && (this.iconResId == localImageArgIcon.iconResId) && (TaskerUtils.equalsNullSafe(this.packageName, localImageArgIcon.packageName)) && (TaskerUtils.equalsNullSafe(this.className, localImageArgIcon.className)) && (TaskerUtils.equalsNullSafe(this.iconName, localImageArgIcon.iconName)) && (TaskerUtils.equalsNullSafe(this.fileName, localImageArgIcon.fileName)) && (TaskerUtils.equalsNullSafe(this.uriString, localImageArgIcon.uriString)) && (TaskerUtils.equalsNullSafe(this.varName, localImageArgIcon.varName));
  }

  public final void resolveLocalVars(Context paramContext, Bundle paramBundle)
  {
    // Rewrites only the variable name from local values, and does nothing without a variable or a
    // bundle.
    if ((hasVarName()) && (paramBundle != null))
    {
      String str = this.varName;
      this.varName = VariableUtil.replaceVariablesFiltered(paramContext, this.varName, false, true, paramBundle);
      Logger.debug("ActionArgIcon", "resolveLocalVars: " + str + " -> " + this.varName);
    }
  }

  public final Bitmap getBitmap(Context paramContext, int paramInt1, int paramInt2, boolean paramBoolean, String paramString)
  {
    Uri localUri = getResolvedUri(paramContext, paramBoolean);
    // In the kid app, builtin icons load straight from resources; everything else goes through the
    // resolved URI, which may be null.
    return (Kid.isKidApp(paramContext)) && (isBuiltin()) ? BitmapLoader.fromResource(paramContext.getResources(), this.iconResId, paramInt1, paramInt2) : BitmapLoader.fromUri(paramContext, localUri, paramInt1, paramInt2, paramString);
  }

  public final Drawable getDrawable(Context paramContext, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    Bitmap localBitmap;
    // Any loading exception or null bitmap falls back to the warning drawable, so failures do not
    // propagate to callers.
    try
    {
      localBitmap = getBitmap(paramContext, paramInt1, paramInt2, paramBoolean, "argIcon");
    }
    catch (Exception localException)
    {
      Logger.logException("ActionArgIcon", "getDrawable", localException);
      localBitmap = null;
    }
    return localBitmap != null ? new BitmapDrawable(localBitmap) : paramContext.getResources().getDrawable(R.drawable.zzz_warning);
  }

  public final Drawable getDefaultDrawable(Context paramContext, boolean paramBoolean)
  {
    // The default size is 48 by 48.
    return getDrawable(paramContext, 48, 48, paramBoolean);
  }

  public final Uri getUri(Context paramContext)
  {
    return getResolvedUri(paramContext, false);
  }

  public final Uri getResolvedUri(Context paramContext, boolean paramBoolean)
  {
    Uri localUri = null;
    PackageManager localPackageManager = paramContext.getPackageManager();
    // Activity icons resolve through their package resources, while icon-pack and builtin icons
    // fall through to the shortcut resource branch.
    if (hasVarName())
    {
      String str2 = VariableUtil.replaceGlobalVariables(paramContext, this.varName);
      Logger.debug("ActionArgIcon", "getResolvedVar: " + this.varName + " -> " + str2);
      if (str2 != null)
      {
        // An absolute path becomes a file URI, a value without a colon goes through
        // toExternalPath, and anything else is parsed as a URI. A null variable value leaves the
        // URI null.
        if (str2.startsWith(File.separator))
        {
          localUri = Uri.fromFile(new File(str2));
        }
        else if (!str2.contains(":"))
        {
          String str1 = TaskerUtils.toExternalPath(str2);
          localUri = Uri.fromFile(new File(str1));
        }
        else
        {
          localUri = Uri.parse(str2);
        }
      }
    }
    else if (hasUri())
    {
      localUri = Uri.parse(this.uriString);
    }
    else if (hasFileName())
    {
      localUri = Uri.parse("file://" + this.fileName);
    }
    else if (hasClassName())
    {
      int i = PackageUtil.getActivityIconResId(localPackageManager, new ComponentName(this.packageName, this.className));
      localUri = ResourceUtils.getResourceUri(localPackageManager, this.packageName, i, "drawable");
    }
    else
    {
      Intent.ShortcutIconResource localShortcutIconResource = getShortcutIconResource(paramContext, paramBoolean);
      if (localShortcutIconResource != null)
        localUri = Uri.parse("android.resource://" + localShortcutIconResource.resourceName.replaceFirst(":", "/"));
    }
    return localUri;
  }

  public final void setFileName(String paramString)
  {
    // Clearing every other source first keeps isBuiltin and the has* checks seeing at most one
    // source.
    reset();
    this.fileName = paramString;
  }

  public final void setVarName(String paramString)
  {
    reset();
    this.varName = paramString;
  }

  public final void setUri(Uri paramUri)
  {
    reset();
    this.uriString = paramUri.toString();
  }

  public final void setIconResId(int paramInt)
  {
    reset();
    this.iconResId = paramInt;
  }

  public final void setPackageAndClass(String paramString1, String paramString2)
  {
    reset();
    this.packageName = paramString1;
    this.className = paramString2;
  }

  public final void setPackageAndIconName(String paramString1, String paramString2)
  {
    reset();
    this.iconName = paramString2;
    this.packageName = paramString1;
  }

  public final boolean setFromUri(Uri paramUri)
  {
    boolean bool = false;
    // Only file URIs with a non-empty path are accepted. Other schemes return false and leave the
    // icon unchanged.
    String str1 = paramUri.getScheme();
    if (str1 == null)
    {
      Logger.error("ActionArgIcon", "fromUri: null supplied");
    }
    else if (str1.equals("file"))
    {
      String str2 = paramUri.getPath();
      if (TextUtils.isEmpty(str2))
      {
        Logger.error("ActionArgIcon", "fromURI: empty path for file uri " + paramUri.toString());
      }
      else
      {
        setFileName(str2);
        bool = true;
      }
    }
    return bool;
  }

  public final void collectReferences(Set<TaskerRef> paramSet)
  {
    TaskerRef localTaskerRef1 = null;
    // Default icons add no reference. Icon-pack is checked before activity because both carry a
    // package name.
    if (!isDefaultIcon())
    {
      if (hasIpackName())
        localTaskerRef1 = new TaskerRef(RefType.IpackIcon, this.packageName);
      else if (hasClassName())
        localTaskerRef1 = new TaskerRef(RefType.AppIcon, this.packageName);
      else if (hasFileName())
        localTaskerRef1 = new TaskerRef(RefType.FileIcon, this.fileName);
      else if (isBuiltin())
        localTaskerRef1 = new TaskerRef(RefType.BuiltinIcon, this.iconResId);
      else if (hasUri())
        localTaskerRef1 = new TaskerRef(RefType.URIIcon, Uri.parse(this.uriString).toString());
    }
    if (localTaskerRef1 != null)
      paramSet.add(localTaskerRef1);
  }

  public final Intent.ShortcutIconResource getShortcutIconResource(Context paramContext, boolean paramBoolean)
  {
    Intent.ShortcutIconResource localShortcutIconResource = null;
    PackageManager localPackageManager = paramContext.getPackageManager();
    String str1;
    String str2;
    int i;
    // Activity, builtin and icon-pack icons can supply a package and resource name; file, URI and
    // variable icons fall to the last branch.
    if (hasClassName())
    {
      ActivityInfo localActivityInfo = PackageUtil.getActivityInfo(localPackageManager, this.packageName, this.className);
      if (localActivityInfo != null)
      {
        str1 = ResourceUtils.getResourceName(localPackageManager, localActivityInfo, localActivityInfo.getIconResource());
        str2 = this.packageName;
      }
      else
      {
        // When the activity is missing, both names stay null and only the default-id fallback
        // remains.
        str1 = null;
        str2 = null;
      }
      i = R.drawable.zzh_icon_icon;
    }
    else if (isBuiltin())
    {
      i = this.iconResId;
      str2 = null;
      str1 = null;
    }
    else if (hasIpackName())
    {
      str2 = this.packageName;
      str1 = this.packageName + ":drawable/" + this.iconName;
      i = R.drawable.zzh_icon_icon;
    }
    else
    {
      Logger.warn("ActionArgIcon", "can't export file icon for shortcut");
      i = R.drawable.zzh_icon_icon;
      str1 = null;
      str2 = null;
    }
    if ((str2 != null) && (str1 != null))
    {
      localShortcutIconResource = new Intent.ShortcutIconResource();
    }
    else if ((paramBoolean) || (i != R.drawable.zzh_icon_icon))
    {
      localShortcutIconResource = new Intent.ShortcutIconResource();
      str2 = paramContext.getPackageName();
      str1 = paramContext.getResources().getResourceName(i);
    }
    if (localShortcutIconResource != null)
    {
      localShortcutIconResource.packageName = str2;
      localShortcutIconResource.resourceName = str1;
    }
    return localShortcutIconResource;
  }

  public final boolean isFromOwnPackage(Context paramContext)
  {
    Logger.debug("ActionArgIcon", paramContext.getResources().getResourcePackageName(this.iconResId) + " conte: " + paramContext.getPackageName());
    // True only for builtin ids whose resource package equals this app's package.
    return (isBuiltin()) && (paramContext.getResources().getResourcePackageName(this.iconResId).equals(paramContext.getPackageName()));
  }

  public final boolean isBuiltin()
  {
    // packageName is not checked because it only accompanies a class or icon name.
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

  public final ActionDataReader createTab(int paramInt)
  {
    // Writes only non-null fields and omits icn for the default icon; the storage constructor
    // restores both.
    ActionDataReader localElementState = new ActionDataReader("Img", 2);
    super.writeBase(localElementState);
    if (this.packageName != null)
      localElementState.putString("pkg", this.packageName);
    if (this.uriString != null)
      localElementState.putString("uri", this.uriString);
    if (this.varName != null)
      localElementState.putString("var", this.varName);
    if (this.className != null)
      localElementState.putString("cls", this.className);
    if (this.iconName != null)
      localElementState.putString("nme", this.iconName);
    if (this.fileName != null)
      localElementState.putString("fle", this.fileName);
    if (this.iconResId != R.drawable.zzh_icon_icon)
      localElementState.putInt("icn", this.iconResId);
    return localElementState;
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

  public final void reset()
  {
    // Returns the icon to the builtin default with no other source.
    this.iconResId = R.drawable.zzh_icon_icon;
    this.packageName = null;
    this.className = null;
    this.iconName = null;
    this.fileName = null;
    this.uriString = null;
    this.varName = null;
  }
}
