/*
 * Gathers static helpers for an Android app: density scaling, linear lookups in lists and arrays,
 * string joining and formatting, content-provider and settings queries, cell identifiers, file
 * reading, writing, copying, shredding and encryption, toasts, soft-keyboard control and receiver
 * toggling. The one shared value is the static display density, and initDensity must set it before
 * scaleToDensity, divideByDensity or setListHeightFromChildHeight give scaled results. The toast
 * helpers resolve resource strings and end in showToast or showImageToast, and format arguments
 * are applied through formatSafe. File readers pass their reader to readAll, which closes it in
 * every case, and the close helpers log and return false instead of throwing. cryptFile builds on
 * getExternalStorageDir and shredFile, and runDownloadTask assembles a multi-action task whose
 * paths are made relative by toRelativeFile.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Final holder of static methods only; its sole mutable state is the density field, shared by
 * every caller in the process.
 */
public final class TaskerUtils
{

    /**
     * -1 is the "not yet set" sentinel that scaleToDensity tests; initDensity replaces it with the
     * real display density.
     */
    private static float density = -1F;
    /**
     * Lower-case extensions without the dot, compared with getFileExtension(name, false) in
     * listMusicFilesRec; the set lookup is case-sensitive, so "SONG.MP3" yields "MP3" and is not
     * counted.
     */
    private static final Set musicExtensions = new HashSet();
    private static Pattern pattern;

    /**
     * Runs once when the class loads, so the extension set is filled before any static method can
     * read it.
     */
    static
    {
        musicExtensions.add("mp3");
        musicExtensions.add("wma");
        musicExtensions.add("au");
        musicExtensions.add("mid");
        musicExtensions.add("midi");
        musicExtensions.add("mp2");
        musicExtensions.add("ogg");
        musicExtensions.add("wav");
        musicExtensions.add("3gp");
        pattern = null;
    }

    /**
     * Multiplies by density and truncates toward zero: 10 at density 1.5 gives 15, 3 at density
     * 0.75 gives 2 (2.25 cut). When initDensity has not run, it logs an error and hands back the
     * input unscaled.
     */
    public static int scaleToDensity(int width)
    {
        if(density == -1F)
            Logger.error("Utils", "scaleToDensity: density not initialized");
        else
            width = (int)((float)width * density);
        return width;
    }

    /**
     * Linear search that unboxes each element; a null list yields -1, and the elements must be
     * Integer, because any other type fails the cast.
     */
    public static int indexOfInteger(int n, List list)
    {
        if(list != null)
        {
            for(int i = 0; i < list.size(); i++)
                if(n == ((Integer)list.get(i)).intValue())
                    return i;

        }
        return -1;
    }

    /**
     * Same linear search over a primitive array; a null array yields -1, and with duplicates the
     * lowest index wins.
     */
    public static int indexOfInt(int i, int ai[])
    {
        if(ai != null)
        {
            for(int j = 0; j < ai.length; j++)
                if(i == ai[j])
                    return j;

        }
        return -1;
    }

    /**
     * Maps the numeric id to a setting name through ActionSpecs, so the result carries every rule
     * of getIntSetting, including -1 for a missing setting.
     */
    public static int getIntSettingById(ContentResolver contentresolver, int i)
    {
        return getIntSetting(contentresolver, ActionSpecs.getSettingName(i));
    }

    /**
     * flag picks width (true) or height (false) of the default display; i is the fallback for a
     * missing window manager or a reported size of 0.
     */
    private static int getDisplaySizeOr(Context context, boolean flag, int i)
    {
        WindowManager windowmanager = (WindowManager)context.getSystemService("window");
        int j;
        if(windowmanager != null)
        {
            Display display = windowmanager.getDefaultDisplay();
            if(flag)
                j = display.getWidth();
            else
                j = display.getHeight();
        } else
        {
            j = 0;
        }
        // Example: a display reporting height 0 in getDisplayHeight gives the fallback 480 instead
        // of 0.
        return j != 0 ? j : i;
    }

    /**
     * Reads the "level" and "scale" extras, both defaulting to -1, and gives -1 when level is
     * negative or scale is not positive, which avoids division by zero. Integer division
     * truncates: level 37 of scale 50 gives 74, level 1 of scale 3 gives 33.
     */
    public static int getBatteryPercent(Bundle bundle)
    {
        int i = bundle.getInt("level", -1);
        int j = bundle.getInt("scale", -1);
        int k;
        if(i < 0 || j <= 0)
            k = -1;
        else
            k = (100 * i) / j;
        return k;
    }

    /**
     * Reads the selection before the type change and puts it back afterwards, so the caret stays
     * where it was; the previous input type is returned so the caller can restore it later.
     */
    public static int setInputTypeKeepSelection(EditText edittext, int i)
    {
        int j = edittext.getSelectionStart();
        int k = edittext.getSelectionEnd();
        int l = edittext.getInputType();
        edittext.setInputType(i);
        edittext.setSelection(j, k);
        return l;
    }

    /**
     * Compares with obj.equals, so obj must not be null, while null elements in the list are fine;
     * returns the first matching index or -1.
     */
    public static int indexOfObject(Object obj, List list)
    {
        if(list != null)
        {
            for(int i = 0; i < list.size(); i++)
                if(obj.equals(list.get(i)))
                    return i;

        }
        return -1;
    }

    /**
     * Adds the per-character widths, cutting the running total to int after each step, so
     * fractions are lost each time: widths 2.6 and 2.6 give (int)2.6 = 2, then (int)(2 + 2.6) = 4,
     * not 5.
     */
    public static int measureTextWidth(String s, Paint paint)
    {
        float af[] = new float[s.length()];
        paint.getTextWidths(s, af);
        int i = af.length;
        int k = 0;
        for(int j = 0; j < i; j++)
            k = (int)((float)k + af[j]);

        return k;
    }

    /**
     * Calls s.equals, so s must be non-null; a null array or no match gives -1.
     */
    public static int indexOfString(String s, String as[])
    {
        if(as != null)
        {
            for(int i = 0; i < as.length; i++)
                if(s.equals(as[i]))
                    return i;

        }
        return -1;
    }

    /**
     * Pairs the platform's simple spinner layouts, one for the closed spinner and one for the
     * drop-down rows, over the given strings.
     */
    public static ArrayAdapter createSpinnerAdapter(Context context, String as[])
    {
        ArrayAdapter arrayadapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, as);
        arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return arrayadapter;
    }

    /**
     * Joins by plain string concatenation with no separator added, so s must begin with one: "/sd"
     * and "/a" give "/sd/a", but "/sd" and "a" give "/sda".
     */
    public static File concatPath(File file, String s)
    {
        return new File(file.toString() + s);
    }

    /**
     * Queries every row and column, then reads only column s of the first row, as a String or a
     * Long depending on class1; any other class, a null cursor or an empty result gives null. An
     * IllegalStateException is logged and null is returned.
     */
    public static Object queryFirstColumn(ContentResolver contentresolver, Uri uri, String s, Class class1)
    {
        Object obj = null;
        try
        {
            Cursor cursor = contentresolver.query(uri, null, null, null, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    if(class1.equals(String.class))
                        obj = cursor.getString(cursor.getColumnIndex(s));
                    else
                    if(class1.equals(Long.class))
                        obj = Long.valueOf(cursor.getLong(cursor.getColumnIndex(s)));
                    else
                        obj = null;
                } else
                {
                    obj = null;
                }
                // The cursor is closed only on this normal path, after the value has been copied
                // out of it.
                cursor.close();
            } else
            {
                obj = null;
            }
        }
        catch(IllegalStateException illegalstateexception)
        {
            Logger.logException("Utils", "getFirstCursorColumn: " + uri, illegalstateexception);
        }
        return obj;
    }

    /**
     * s is only the log tag. The value is returned only when key s1 is present, not null and of
     * exactly class1: getClass().equals rejects subclasses, so an Integer stored where Long is
     * asked for logs a mismatch and yields null. flag controls the warning for an absent key only;
     * null and mismatched values always warn.
     */
    public static Object getExtra(String s, Bundle bundle, String s1, Class class1, boolean flag)
    {
        Object obj;
        if(bundle.containsKey(s1))
        {
            obj = bundle.get(s1);
            if(obj == null)
            {
                Logger.warn(s, "extra " + s1 + ": null");
            } else
            if(!obj.getClass().equals(class1))
            {
                Logger.warn(s, "extra " + s1 + ": class mismatch, exected " + class1.getName() + " got " + obj.getClass().getName());
                obj = null;
            }
        } else
        {
            if(flag)
                Logger.warn(s, "extra " + s1 + ": absent and required");
            obj = null;
        }
        return obj;
    }

    /**
     * Integral values print without a fraction: 3.0 gives "3", 2.5 gives "2.5". NaN fails the
     * floor test and prints "NaN"; values outside the long range are clamped by the cast.
     */
    public static String formatNumber(double d1)
    {
        String s;
        if(Math.floor(d1) == d1)
            s = Long.toString((long)d1);
        else
            s = Double.toString(d1);
        return s;
    }

    /**
     * Cuts Float.toString to at most two digits after the point, without rounding: 3.14159 gives
     * "3.14" (dot at 1, cut at 4), 2.999 gives "2.99", and "2.5" is shorter than the cut and
     * returned whole.
     */
    public static String formatFloat(float f, int i)
    {
        String s = Float.toString(f);
        int j = s.indexOf(".") + 2 + 1;
        if(j < s.length())
            return s.substring(0, j);
        return s;
    }

    /**
     * Gives the "WxH" form, e.g. 640 and 480 give "640x480".
     */
    public static String formatPair(int i, int j)
    {
        return formatPairWithSeparator(i, j, 'x');
    }

    /**
     * The leading "" makes the whole expression string concatenation; without it i + c would be
     * added as numbers before j is appended.
     */
    private static String formatPairWithSeparator(int i, int j, char c)
    {
        return "" + i + c + j;
    }

    /**
     * i is the cell id, j the area code and k the PSC, as getCellId and getNeighbourCellId pass
     * them; -1 means unknown in each. A known PSC wins outright: (-1, -1, 300) gives "PSC:300".
     * Otherwise the area code leads and the cell id follows after a dot: (1234, 56, -1) gives
     * "GSM:56.1234", (1234, -1, -1) gives "GSM:1234", and all -1 gives null.
     */
    private static String cellIdentifier(int i, int j, int k)
    {
        String s;
        if(k == -1)
        {
            if(j != -1)
            {
                s = "GSM:" + String.valueOf(j);
                if(i != -1)
                    s = s + "." + i;
            } else
            if(i != -1)
            {
                s = "GSM:" + String.valueOf(i);
            } else
            {
                s = null;
            }
        } else
        {
            s = "PSC:" + String.valueOf(k);
        }
        // 65535 marks an unknown GSM cell
        if(s != null && s.equals("GSM:65535"))
            return null;
        // The check above is an exact string match, so a pair such as area 65535 with cell 7 gives
        // "GSM:65535.7" and is still returned.
        return s;
    }

    /**
     * Typed wrapper over queryFirstColumn with String as the class, so a missing row or a null
     * cursor gives null.
     */
    public static String queryString(ContentResolver contentresolver, Uri uri, String s)
    {
        return (String)queryFirstColumn(contentresolver, uri, s, String.class);
    }

    /**
     * Scans every row for the first whose column s equals s1 and returns that row's column s2, or
     * null when none matches. s1 must be non-null because it is the receiver of equals.
     * IllegalStateException is swallowed, and the finally block closes the cursor on every path.
     */
    public static String queryLookupColumn(ContentResolver contentresolver, Uri uri, String s, String s1, String s2)
    {
        String s3 = null;
        Cursor cursor = null;
        try
        {
            cursor = contentresolver.query(uri, null, null, null, null);
            if(cursor != null)
            {
                int i = cursor.getColumnIndex(s2);
                int j = cursor.getColumnIndex(s);
                while(cursor.moveToNext())
                {
                    if(s1.equals(cursor.getString(j)))
                    {
                        s3 = cursor.getString(i);
                        break;
                    }
                }
            }
        }
        catch(IllegalStateException illegalstateexception) { }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return s3;
    }

    /**
     * Gives "left,top widthxheight", e.g. a 300 by 200 rectangle at (10, 20) gives "10,20
     * 300x200".
     */
    public static String formatRect(Rect rect)
    {
        return formatPairWithSeparator(rect.left, rect.top, ',') + " " + formatPairWithSeparator(rect.width(), rect.height(), 'x');
    }

    /**
     * Uses exact class comparison, so a subclass of either location type falls to the "unknown
     * cell type" branch and gives null. GSM goes through cellIdentifier with no PSC; CDMA gives
     * "CDMA:" plus the base station id.
     */
    public static String getCellId(CellLocation celllocation)
    {
        String s = null;
        if(celllocation == null)
        {
            Logger.warn("Utils", "getCellID(Cell): null location");
        } else
        if(celllocation.getClass().equals(GsmCellLocation.class))
        {
            GsmCellLocation gsmcelllocation = (GsmCellLocation)celllocation;
            s = cellIdentifier(gsmcelllocation.getCid(), gsmcelllocation.getLac(), -1);
        } else
        if(celllocation.getClass().equals(CdmaCellLocation.class))
        {
            s = "CDMA:" + String.valueOf(((CdmaCellLocation)celllocation).getBaseStationId());
        } else
        {
            Logger.warn("Utils", "unknown cell type: " + celllocation.getClass().getName());
        }
        return s;
    }

    /**
     * Needs NeighboringCellMirror for the area code and PSC; when it is unavailable or the info is
     * null the result is null. A known PSC makes cellIdentifier return the "PSC:" form.
     */
    public static String getNeighbourCellId(NeighboringCellInfo neighboringcellinfo)
    {
        if(neighboringcellinfo == null)
        {
            Logger.warn("Utils", "getCellID(Neighbour): null location");
        } else
        if(NeighboringCellMirror.isAvailable())
        {
            Logger.debug("Utils", "getCellID(neighbour): haveLacAndPsc");
            return cellIdentifier(neighboringcellinfo.getCid(), NeighboringCellMirror.getLac(neighboringcellinfo).intValue(), NeighboringCellMirror.getPsc(neighboringcellinfo).intValue());
        }
        return null;
    }

    /**
     * Converts the view's current text to a String and trims whitespace from both ends.
     */
    public static String getTrimmedText(TextView textview)
    {
        return textview.getText().toString().trim();
    }

    /**
     * Same as readFileTextOrLog with logging on, so a missing file is logged and gives null.
     */
    public static String readFileText(File file)
    {
        return readFileTextOrLog(file, true);
    }

    /**
     * Gives null only for a missing or unopenable file, logged when flag is true; read errors
     * inside readAll give "" instead.
     */
    public static String readFileTextOrLog(File file, boolean flag)
    {
        String s;
        try
        {
            FileInputStream fileinputstream = new FileInputStream(file);
            s = readAll(new InputStreamReader(fileinputstream));
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            Logger.logIf("Utils", flag, file.toString() + " doesn't exist");
            s = null;
        }
        return s;
    }

    /**
     * Reads 8192-char chunks until read returns -1 and builds one string. The caller hands over
     * ownership: the finally block closes the buffered reader, which also closes the wrapped
     * reader and stream. On an IOException the partial buffer is discarded and "" is returned.
     */
    public static String readAll(InputStreamReader inputstreamreader)
    {
        String s = "";
        BufferedReader bufferedreader = null;
        try
        {
            StringBuffer stringbuffer = new StringBuffer(8193);
            bufferedreader = new BufferedReader(inputstreamreader, 8192);
            char ac[] = new char[8192];
            while(true)
            {
                int i = bufferedreader.read(ac);
                if(i == -1)
                    break;
                stringbuffer.append(ac, 0, i);
            }
            s = stringbuffer.toString();
        }
        catch(IOException ioexception)
        {
            Logger.error("Utils", ioexception.getMessage());
        }
        finally
        {
            closeReaderQuietly(bufferedreader);
        }
        return s;
    }

    /**
     * Returns the literal text "<null>" for null, never null itself, so the result can be joined
     * into log lines directly.
     */
    public static String toStringOrNull(Object obj)
    {
        if(obj == null)
            return "<null>";
        else
            return obj.toString();
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched: "error" gives "Error",
     * "hELLO" gives "HELLO". An empty string comes back unchanged; null throws.
     */
    public static String capitalize(String s)
    {
        if(s.length() != 0)
            if(s.length() == 1)
                s = s.toUpperCase();
            else
                s = s.substring(0, 1).toUpperCase() + s.substring(1);
        return s;
    }

    /**
     * Lists the directory at the URI's encoded path and returns the first name ending with s1,
     * with s1 removed: a folder holding "song.lrc" and suffix ".lrc" gives "song". The path is
     * used still encoded, so a "%20" in it is not turned into a space. The order of listFiles
     * decides which match is first, and "" comes back when nothing matches or the path is not a
     * readable directory.
     */
    public static String findFileBaseName(String s, String s1)
    {
        Uri uri = Uri.parse(s);
        if(uri != null)
        {
            String s2 = uri.getEncodedPath();
            if(s2 != null)
            {
                File afile[] = (new File(s2)).listFiles();
                if(afile != null)
                {
                    for(int i = 0; i < afile.length; i++)
                    {
                        String s3 = afile[i].getName();
                        if(s3.endsWith(s1))
                            return s3.substring(0, s3.length() - s1.length());
                    }

                }
            }
        }
        return "";
    }

    /**
     * The separator goes in only once the builder is non-empty, so leading empty strings add none:
     * ["", "a"] with "," gives "a", not ",a". Every element must be a String.
     */
    public static String joinList(String s, List list)
    {
        StringBuilder stringbuilder = new StringBuilder();
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            String s1 = (String)iterator.next();
            if(stringbuilder.length() > 0)
                stringbuilder.append(s);
            stringbuilder.append(s1);
        }

        return stringbuilder.toString();
    }

    /**
     * Works on the text after the last dot. It gives "" when there is no dot, when the dot is the
     * first character (".nomedia"), when the dot is last, or when the extension is longer than 4
     * characters. "song.mp3" gives "mp3", or ".mp3" with flag true; "a.tar.gz" gives "gz";
     * "file.backup" (6 characters) gives "".
     */
    public static String getFileExtension(String s, boolean flag)
    {
        int i = s.length();
        int j = s.lastIndexOf(".");
        if(j <= 0)
            s = "";
        else
        if(j == s.length() - 1)
            s = "";
        else
        if(i - j - 1 > 4)
            s = "";
        else
            s = s.substring(j + (flag ? 0 : 1));
        return s;
    }

    /**
     * Any formatting failure hands back the template unchanged. With no arguments String.format
     * still reads '%' sequences, so a literal percent sign may fail and come back raw.
     */
    public static String formatSafe(String s, Object... aobj)
    {
        try
        {
            s = String.format(s, aobj);
        }
        catch(Exception exception) { }
        return s;
    }

    /**
     * A null list gives the text "null". Each element is turned into text with toString, so null
     * elements throw; the separator is added only once the builder is non-empty.
     */
    public static String joinChars(List list, char c)
    {
        String s;
        if(list == null)
        {
            s = "null";
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                Object obj = iterator.next();
                if(stringbuilder.length() != 0)
                    stringbuilder.append(c);
                stringbuilder.append(obj.toString());
            }

            s = stringbuilder.toString();
        }
        return s;
    }

    /**
     * Builds "<name>/<version>" from fixed strings; with flag true, " (Android/" plus the platform
     * release string and ")" is added.
     */
    public static String getUserAgent(boolean flag)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Tasker");
        stringbuilder.append("/");
        stringbuilder.append("1.6u2");
        if(flag)
            stringbuilder.append(" (Android/").append(Build.VERSION.RELEASE).append(')');
        return stringbuilder.toString();
    }

    /**
     * Comma form of joinWith, so a null array gives "<null>".
     */
    public static String joinStrings(String as[])
    {
        return joinWith(as, ",");
    }

    /**
     * A null array gives "<null>". The separator depends on builder length, so empty leading
     * entries add no separator, and null entries append as "null".
     */
    public static String joinWith(String as[], String s)
    {
        StringBuilder stringbuilder = new StringBuilder();
        if(as == null)
        {
            stringbuilder.append("<null>");
        } else
        {
            for(int i = 0; i < as.length; i++)
            {
                if(stringbuilder.length() > 0)
                    stringbuilder.append(s);
                stringbuilder.append(as[i]);
            }

        }
        return stringbuilder.toString();
    }

    /**
     * Makes up to 4 tries, sleeping 100 ms after each ArrayIndexOutOfBoundsException; an interrupt
     * during the sleep is ignored. After the loop i holds the number of tries made, e.g. success
     * on the second call leaves i = 2 and logs "succeeded on try 2". null comes back when every
     * try failed.
     */
    public static Thread.State getThreadState(Thread thread)
    {
        Thread.State state = null;
        int i;
        for(i = 0; state == null && i < 4; i++)
        {
            try
            {
                state = thread.getState();
            }
            catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
            {
                Logger.logException("Utils", "failed to get thread state", arrayindexoutofboundsexception);
                try
                {
                    Thread.sleep(100L);
                }
                catch(InterruptedException interruptedexception) { }
            }
        }

        if(state == null)
            Logger.debug("Utils", "getThreadState: bail out after " + i + " tries");
        else
        if(i > 1)
            Logger.debug("Utils", "getThreadState: succeeded on try " + i);
        return state;
    }

    /**
     * file is the directory, flag enables descent into subdirectories, flag1 keeps only music
     * extensions, i is the total limit and j the count already found by callers. Files at this
     * level are gathered first and subdirectories are held back, then each subdirectory is
     * searched with the running total passed as j, so the combined result stays at or below i.
     * When j already reaches i, one file is still added before the check breaks the loop.
     */
    public static List listMusicFilesRec(File file, boolean flag, boolean flag1, int i, int j)
    {
        List list = new ArrayList();
        List list1 = new ArrayList();
        if(file != null)
        {
            try
            {
                File afile[] = file.listFiles();
                if(afile != null)
                {
                    for(int k = 0; k < afile.length; k++)
                    {
                        File file1 = afile[k];
                        if(file1.isDirectory())
                        {
                            if(flag)
                                list1.add(file1);
                        } else
                        if(!flag1 || musicExtensions.contains(getFileExtension(file1.getName(), false)))
                        {
                            list.add(file1);
                            // The limit is checked after the add, so with i = 10 and j = 8 the
                            // loop stops once this level has 2 files.
                            if(list.size() + j >= i)
                                break;
                        }
                    }

                }
            }
            catch(NullPointerException nullpointerexception)
            {
                // A NullPointerException is logged, and whatever was gathered up to that point is
                // still sorted and returned.
                Logger.logException("Utils", "listMusicFilesRec: " + file, nullpointerexception);
            }
        }
        // Only this level's files are sorted, before the subtree results are appended, so the list
        // reads as sorted local files followed by each subtree in listFiles order.
        Collections.sort(list);
        for(Iterator iterator = list1.iterator(); iterator.hasNext();)
        {
            File file2 = (File)iterator.next();
            if(list.size() + j >= i)
                break;
            // Recursion always passes true for descent, so deeper levels keep descending even
            // though flag only gates this level's directories.
            list.addAll(listMusicFilesRec(file2, true, flag1, i, list.size() + j));
        }

        return list;
    }

    /**
     * A missing view is skipped silently; the found view must be a TextView or the cast throws.
     */
    public static void setActivityText(Activity activity, int i, int j)
    {
        TextView textview = (TextView)activity.findViewById(i);
        if(textview != null)
            textview.setText(ResourceUtils.getStyledText(activity, j));
    }

    /**
     * Unlike setActivityText, both a missing view and a string that resolves to null are logged as
     * errors, and the text stays unchanged.
     */
    public static void setDialogText(Dialog dialog, int i, int j)
    {
        TextView textview = (TextView)dialog.findViewById(i);
        if(textview == null)
        {
            Logger.error("Utils", "no text view ID " + i);
        } else
        {
            Spanned spanned = ResourceUtils.getStyledText(dialog.getContext(), j);
            if(spanned == null)
                Logger.error("Utils", "null Spanned, stringID " + j);
            else
                textview.setText(spanned);
        }
    }

    /**
     * Must run before the density-dependent helpers; the value is a single static, so the last
     * context passed sets it for the whole process.
     */
    public static void initDensity(Context context)
    {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Resolves the title (i) and message (j) strings; k is passed through as the toast duration.
     */
    public static void showImageToastRes(Context context, int i, int j, int k)
    {
        showImageToast(context, ResourceUtils.getString(context, i, new Object[0]), ResourceUtils.getString(context, j, new Object[0]), k);
    }

    /**
     * Short toast (duration 0) of the capitalized resource text; showToast adds a period and then
     * applies aobj as format arguments.
     */
    public static void showShortToastRes(Context context, int i, Object... aobj)
    {
        showToast(context, capitalize(ResourceUtils.getString(context, i, new Object[0])), 0, aobj);
    }

    /**
     * Skips the haptic preference check, so it vibrates whenever a Vibrator service exists.
     */
    public static void vibrate(Context context, long l)
    {
        vibrateChecked(context, l, false);
    }

    /**
     * The preference "sHapt" defaults to true, so a never-set preference still vibrates.
     */
    public static void vibrateChecked(Context context, long l, boolean flag)
    {
        // when flag is set, the haptic feedback preference decides
        if(!flag || getMainPrefs(context).getBoolean("sHapt", true))
        {
            Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
            if(vibrator != null)
            {
                // Cancelling first means a new request replaces one still running instead of
                // following it.
                vibrator.cancel();
                vibrator.vibrate(l);
            }
        }
    }

    /**
     * IllegalArgumentException, raised for a receiver that is not registered, is swallowed, so a
     * second unregister of the same receiver does nothing.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver broadcastreceiver)
    {
        try
        {
            context.unregisterReceiver(broadcastreceiver);
        }
        catch(IllegalArgumentException illegalargumentexception) { }
    }

    /**
     * i and j are the item ids the caller later receives for the help and sort entries; both use
     * group 0 and order 0, and their titles come from fixed string ids.
     */
    public static void addHelpAndSortMenuItems(Context context, Menu menu, int i, int j)
    {
        menu.add(0, i, 0, ResourceUtils.getString(context, 1197, new Object[0])).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, j, 0, ResourceUtils.getString(context, 271, new Object[0])).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
    }

    /**
     * With flag true, l chooses the timing: -1 shows the keyboard at once, 0 posts a
     * ShowKeyboardRunnable to the view's message queue, and any other value posts it after l
     * milliseconds. flag false hides it using the view's window token.
     */
    public static void setSoftKeyboardVisible(Context context, EditText edittext, boolean flag, long l)
    {
        InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService("input_method");
        if(inputmethodmanager != null)
            if(flag)
            {
                if(l == -1L)
                {
                    inputmethodmanager.showSoftInput(edittext, 1);
                } else
                {
                    ShowKeyboardRunnable showsoftinputrunnable = new ShowKeyboardRunnable(inputmethodmanager, edittext);
                    if(l == 0L)
                        edittext.post(showsoftinputrunnable);
                    else
                        edittext.postDelayed(showsoftinputrunnable, l);
                }
            } else
            {
                inputmethodmanager.hideSoftInputFromWindow(edittext.getWindowToken(), 2);
            }
    }

    /**
     * The running check happens before stopService, because once the service is stopped it could
     * no longer be seen as running. The error toast appears only when stopService reports nothing
     * stopped while isServiceRunning had found the service in this process.
     */
    public static void stopServiceChecked(Context context, Class class1)
    {
        boolean flag = isServiceRunning(context, class1.getName());
        if(!context.stopService(new Intent(context, class1)) && flag)
        {
            Logger.error("Utils", "failed to stop service when running");
            showError(context, ResourceUtils.getString(context, 805, new Object[0]) + class1.getSimpleName(), new Object[0]);
        }
    }

    /**
     * s + "." is built before formatting, so every message ends with a period and any '%'
     * sequences are read with aobj; i is the duration passed to Toast.
     */
    private static void showToast(Context context, String s, int i, Object... aobj)
    {
        Toast.makeText(context, formatSafe(s + ".", aobj), i).show();
    }

    /**
     * s is the task name and toast title, uri the source, file the destination, s1 a value passed
     * to the fetch action and tested for a "zip" ending, and s2 an optional value that adds a
     * toast at start and a final action. The method stops with a warning toast when the cache
     * directory "cache/tmp" is unavailable or when the URI text contains "%20". The task is then
     * handed to ExecuteService.execute.
     */
    public static void runDownloadTask(Context context, String s, Uri uri, File file, String s1, String s2)
    {
        Random random = new Random();
        File file1 = getTaskerCacheFile("cache/tmp");
        if(file1 == null)
        {
            showWarningImageToastRes(context, 1238, new Object[0]);
        } else
        if(uri.toString().contains("%20"))
        {
            showWarningImageToastRes(context, 26, new Object[0]);
        } else
        {
            if(s2 != null)
                showImageToast(context, s, uri.getLastPathSegment(), 0);
            String s3 = uri.getHost();
            // The temporary name is a random int as text, which may be negative, e.g. "-12345",
            // inside the cache directory.
            String s4 = Integer.toString(random.nextInt());
            File file2 = new File(file1, s4);
            // fetch into a temporary file first
            TaskAction action = new TaskAction(118);
            action.setArgString(0, s3);
            action.setArgString(1, uri.getPath());
            action.setArgString(2, "");
            action.setArgString(3, "");
            action.setArgInt(4, 30);
            action.setArgString(5, s1);
            // Paths go through toRelativeFile, so locations under external storage are stored
            // without the storage root.
            action.setArgString(6, toRelativeFile(file2).toString());
            // then move it to the destination
            TaskAction action1 = new TaskAction(400);
            action1.setArgString(0, toRelativeFile(file2).toString());
            action1.setArgString(1, toRelativeFile(file).toString());
            action1.setArgBool(2, false);
            Task task = TaskerData.newTask();
            task.setName(s);
            task.setPriority(11);
            task.addAction(action);
            task.addAction(action1);
            // The check is a plain suffix test on s1, so any value ending in "zip" adds the extra
            // action on the destination file.
            if(s1.endsWith("zip"))
            {
                TaskAction action2 = new TaskAction(422);
                action2.setArgString(0, toRelativeFile(file).toString());
                action2.setArgBool(1, true);
                task.addAction(action2);
            }
            if(s2 != null)
            {
                TaskAction action3 = new TaskAction(548);
                action3.setArgString(0, s2);
                action3.setArgBool(1, true);
                task.addAction(action3);
            }
            ExecuteService.execute(context, task, true);
        }
    }

    /**
     * Long toast of the resource warning label, ": " and s, after which showToast adds a period
     * and applies aobj.
     */
    public static void showWarning(Context context, String s, Object... aobj)
    {
        showToast(context, ResourceUtils.getString(context, 1128, new Object[0]) + ": " + s, 1, aobj);
    }

    /**
     * With flag true both receivers are disabled. Otherwise each entry in the call-filter
     * preferences turns one on: value "block" enables the blocker and any other value the
     * rewriter, so {a: "block", b: "x"} enables both and empty preferences disable both. On SDK 14
     * and 15 the receivers' static enabled flags are set instead of their component states.
     */
    public static void updateCallReceivers(Context context, boolean flag)
    {
        boolean flag1 = true;
        SharedPreferences sharedpreferences = context.getSharedPreferences(Constants.CALL_FILTER_PREFS, 0);
        // component states: 1 enabled, 2 disabled
        int i;
        int j;
        if(!flag)
        {
            i = 2;
            j = 2;
            for(Iterator iterator = sharedpreferences.getAll().entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                if(entry.getValue().equals("block"))
                    j = 1;
                else
                    i = 1;
            }

        } else
        {
            i = 2;
            j = 2;
        }
        if(isSdkBetween14And15())
        {
            ReceiverStaticCallRewriter.setEnabled(i == 1);
            // flag1 is always true here, so the blocker is enabled exactly when j is 1.
            ReceiverStaticCallBlocker.setEnabled(j != 1 ? false : flag1);
        } else
        {
            ComponentUtils.setComponentState(context, ReceiverStaticCallRewriter.class.getName(), i);
            ComponentUtils.setComponentState(context, ReceiverStaticCallBlocker.class.getName(), j);
        }
    }

    /**
     * addFlags combines bits with those already set, so five fixed launch flags are added and
     * existing ones are kept.
     */
    public static void addLaunchFlags(Intent intent)
    {
        intent.addFlags(0x10000000);
        intent.addFlags(4);
        intent.addFlags(0x800000);
        intent.addFlags(0x40000);
        intent.addFlags(0x40000000);
    }

    /**
     * Posts a BlinkRunnable for the view with a fixed delay of 1000 ms.
     */
    public static void postDelayedTask(View view, long l)
    {
        view.postDelayed(new BlinkRunnable(view), 1000L);
    }

    public static void setVisibleFlag(View view, boolean flag)
    {
        int i;
        if(flag)
            i = 0;
        else
            i = 8;
        view.setVisibility(i);
    }

    /**
     * removeViewInLayout drops the child without requesting a new layout pass.
     */
    public static void removeViewById(ViewGroup viewgroup, int i)
    {
        viewgroup.removeViewInLayout(viewgroup.findViewById(i));
    }

    /**
     * true lets the window size itself to its content; false shrinks it to 1 by 1, which
     * isWindowNotMinimized detects through the height of 1.
     */
    public static void setWindowSize(Window window, boolean flag)
    {
        if(flag)
            window.setLayout(-2, -2);
        else
            window.setLayout(1, 1);
    }

    /**
     * Places the caret after the last character; an empty field is left alone, and an
     * IndexOutOfBoundsException is swallowed.
     */
    public static void moveCursorToEnd(EditText edittext)
    {
        if(edittext.length() > 0)
            try
            {
                edittext.setSelection(edittext.length());
            }
            catch(IndexOutOfBoundsException indexoutofboundsexception) { }
    }

    /**
     * matches() must cover the whole text, so the slash is left out only when the field is empty
     * or holds just "/" with optional trailing whitespace; "/sd" with "music" gives "/sd/music".
     */
    public static void appendPath(EditText edittext, String s)
    {
        if(edittext.length() > 0 && !edittext.getText().toString().matches(Pattern.quote("/") + "\\s*$"))
            edittext.append("/");
        edittext.append(s);
    }

    /**
     * true removes every input filter; false replaces any existing filters with one
     * BlockInputFilter.
     */
    public static void setInputUnrestricted(EditText edittext, boolean flag)
    {
        if(flag)
            edittext.setFilters(new InputFilter[0]);
        else
            edittext.setFilters(new InputFilter[] {
                new BlockInputFilter()
            });
    }

    /**
     * Puts item i about half the list height minus one row height below the top: an 800 px list
     * with 100 px rows places it 300 px down. Nothing happens before any child is laid out, since
     * the first child supplies the row height.
     */
    public static void scrollToPosition(ListView listview, int i)
    {
        if(listview.getChildCount() > 0)
            listview.setSelectionFromTop(i, listview.getHeight() / 2 - listview.getChildAt(0).getHeight());
    }

    /**
     * Starts the dump one tab deep.
     */
    public static void dumpBundle(String s, Bundle bundle)
    {
        dumpBundleWithPrefix(s, bundle, "\t");
    }

    /**
     * Logs each key as "<tabs>key / Type / value", or "key / null"; a nested Bundle logs "key /
     * Bundle:" and recurses one tab deeper with a null heading, so empty or null nested bundles
     * add no line. An exception on one key is logged and the loop moves on. Nothing is written
     * unless the Logger is initialized.
     */
    private static void dumpBundleWithPrefix(String s, Bundle bundle, String s1)
    {
        if(Logger.isInitialized())
            if(bundle == null)
            {
                if(s != null)
                    Logger.debug("Utils", s + ": null");
            } else
            if(bundle.size() > 0)
            {
                if(s != null)
                    Logger.debug("Utils", s);
                Iterator iterator = bundle.keySet().iterator();
                while(iterator.hasNext())
                    try
                    {
                        String s2 = (String)iterator.next();
                        Object obj = bundle.get(s2);
                        String s3 = s1 + s2 + " / ";
                        if(obj == null)
                        {
                            Logger.debug("Utils", s3 + "null");
                        } else
                        {
                            String s4 = s3 + obj.getClass().getSimpleName();
                            if(obj.getClass().equals(Bundle.class))
                            {
                                Logger.debug("Utils", s4 + ":");
                                dumpBundleWithPrefix(null, (Bundle)obj, s1 + "\t");
                            } else
                            {
                                Logger.debug("Utils", s4 + " / " + toStringOrNull(obj));
                            }
                        }
                    }
                    catch(Exception exception)
                    {
                        Logger.debug("Utils", exception.toString());
                    }
            } else
            if(s != null)
                Logger.debug("Utils", s + ": empty");
    }

    /**
     * Only the exact state "mounted" counts; any other state, including read-only mounting, gives
     * false.
     */
    public static boolean isExternalStorageMounted()
    {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Looks only in the System settings table; the lookup exception from getInt marks the setting
     * as absent.
     */
    public static boolean settingExists(ContentResolver contentresolver, String s)
    {
        boolean flag = false;
        try
        {
            android.provider.Settings.System.getInt(contentresolver, s);
            flag = true;
        }
        catch(android.provider.Settings.SettingNotFoundException settingnotfoundexception) { }
        return flag;
    }

    /**
     * i is a network type, or -1 for any type; the result is true as soon as one matching network
     * is connected. A missing ConnectivityManager or network list gives false.
     */
    public static boolean haveNetwork(Context context, int i)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        if(connectivitymanager == null)
        {
            Logger.warn("Utils", "no connectivity manager");
        } else
        {
            NetworkInfo anetworkinfo[] = connectivitymanager.getAllNetworkInfo();
            if(anetworkinfo != null)
            {
                for(int j = 0; j < anetworkinfo.length; j++)
                {
                    NetworkInfo networkinfo = anetworkinfo[j];
                    int k = networkinfo.getType();
                    if((i == -1 || i == k) && networkinfo.isConnected())
                        return true;
                }

                return false;
            }
            Logger.debug("Utils", "haveNetwork: no network info");
        }
        return false;
    }

    /**
     * A missing target activity returns false silently; any other exception is logged and also
     * returns false.
     */
    public static boolean startActivitySafely(Context context, Intent intent)
    {
        boolean flag = false;
        try
        {
            context.startActivity(intent);
            flag = true;
        }
        catch(ActivityNotFoundException activitynotfoundexception) { }
        catch(Exception exception)
        {
            Logger.logException("Utils", "startActivityWrapper: unexpected exception", exception);
        }
        return flag;
    }

    /**
     * Looks the name up in context.fileList first; only if that call throws does it try to open
     * the file, returning true when the open succeeds.
     */
    public static boolean fileExists(Context context, String s)
    {
        boolean flag = true;
        try
        {
            if(indexOfString(s, context.fileList()) == -1)
                flag = false;
        }
        catch(Exception exception)
        {
            FileInputStream fileinputstream;
            try
            {
                fileinputstream = context.openFileInput(s);
                if(fileinputstream == null)
                    flag = false;
            }
            catch(Exception exception1)
            {
                closeInputQuietly(null);
                return false;
            }
            closeInputQuietly(fileinputstream);
        }
        return flag;
    }

    /**
     * s is the text, s1 the private file name and i the open mode; the text is written in the
     * platform default charset. The writer is closed, which flushes it, before the stream. Any
     * exception is logged and gives false.
     */
    public static boolean writeTextFile(Context context, String s, String s1, int i)
    {
        boolean flag;
        try
        {
            FileOutputStream fileoutputstream = context.openFileOutput(s1, i);
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(fileoutputstream);
            outputstreamwriter.write(s);
            closeWriterQuietly(outputstreamwriter);
            closeOutputQuietly(fileoutputstream);
            flag = true;
        }
        catch(Exception exception)
        {
            Log.e("Utils", exception.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * Writes the whole array in one call, flushes and closes; any exception is logged and gives
     * false.
     */
    public static boolean writeBytesFile(Context context, byte abyte0[], String s, int i)
    {
        boolean flag = true;
        try
        {
            FileOutputStream fileoutputstream = context.openFileOutput(s, i);
            fileoutputstream.write(abyte0);
            fileoutputstream.flush();
            closeOutputQuietly(fileoutputstream);
        }
        catch(Exception exception)
        {
            Logger.error("Utils", exception.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * All three authorities, "sms", "mms" and "mms-sms", must resolve for true; each missing one
     * is logged separately.
     */
    public static boolean haveSmsMms(PackageManager packagemanager)
    {
        boolean flag = false;
        boolean flag1 = true;
        if(!hasContentProvider(packagemanager, "sms"))
        {
            Logger.debug("Utils", "no SMS provider");
            flag1 = false;
        }
        if(!hasContentProvider(packagemanager, "mms"))
        {
            Logger.debug("Utils", "no MMS provider");
            flag1 = false;
        }
        if(!hasContentProvider(packagemanager, "mms-sms"))
            Logger.debug("Utils", "no MMS-SMS provider");
        else
            flag = flag1;
        return flag;
    }

    /**
     * True when at least one broadcast receiver matches the intent; a null or empty result list
     * gives false.
     */
    public static boolean hasReceiver(PackageManager packagemanager, Intent intent)
    {
        return !isEmptyList(packagemanager.queryBroadcastReceivers(intent, 0));
    }

    /**
     * s is a content-provider authority; the result is true when the PackageManager resolves it.
     */
    public static final boolean hasContentProvider(PackageManager packagemanager, String s)
    {
        return packagemanager.resolveContentProvider(s, 0) != null;
    }

    public static boolean isLandscape(Resources resources)
    {
        return resources.getConfiguration().orientation == 2;
    }

    /**
     * The scheme comparison is case-sensitive; a null uri or a URI without a scheme gives false.
     */
    public static boolean hasScheme(Uri uri, String s)
    {
        if(uri != null)
        {
            String s1 = uri.getScheme();
            if(s1 != null && s1.equals(s))
                return true;
        }
        return false;
    }

    /**
     * Pairs with setWindowSize(window, false), which sets the height to 1.
     */
    public static boolean isWindowNotMinimized(Window window)
    {
        return window.getAttributes().height != 1;
    }

    /**
     * Makes i passes, each mapping the file read-write and filling it with fresh random bytes; i
     * of 0 leaves the file untouched and gives true. The first exception is logged, stops further
     * passes and gives false. The file stays in place; cryptFile deletes it afterwards.
     */
    public static boolean shredFile(File file, int i)
    {
        boolean flag = true;
        for(int j = 0; j < i; j++)
        {
            try
            {
                RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
                try
                {
                    FileChannel filechannel = randomaccessfile.getChannel();
                    int k = (int)filechannel.size();
                    ByteBuffer bytebuffer = filechannel.map(FileChannel.MapMode.READ_WRITE, 0L, k);
                    bytebuffer.clear();
                    byte abyte0[] = new byte[k];
                    (new Random()).nextBytes(abyte0);
                    bytebuffer.put(abyte0);
                    filechannel.write(bytebuffer);
                }
                finally
                {
                    randomaccessfile.close();
                }
            }
            catch(Exception exception)
            {
                Logger.errorException("Utils", "wipe", exception);
                flag = false;
                break;
            }
        }

        Logger.debug("Utils", "shred: " + file + "/" + i + " times: " + flag);
        return flag;
    }

    /**
     * A directory is recreated at file1, with parents, and each entry is copied recursively; a
     * plain file goes to copyFile. The first failure returns false and leaves whatever was already
     * copied in place.
     */
    public static boolean copyRecursive(File file, File file1)
    {
        if(file.isDirectory())
        {
            if(!file1.exists() && !file1.mkdirs())
            {
                Logger.warn("Utils", "copyFiles: " + file + " -> " + file1 + ": couldn't make dest");
                return false;
            }
            String as[] = file.list();
            for(int i = 0; i < as.length; i++)
            {
                File file2 = new File(file1, as[i]);
                if(!copyRecursive(new File(file, as[i]), file2))
                    return false;
            }

        } else
        {
            return copyFile(file, file1);
        }
        return true;
    }

    /**
     * s is the key, flag chooses encrypt (true) or decrypt, flag1 asks for the cleartext to be
     * shredded before deletion after encryption, and flag2 only reports without changing files.
     * Encryption writes file + ".tec" and removes the cleartext; decryption writes the name with a
     * final ".tec" removed and keeps both files. Nothing happens, and false is returned, when
     * external storage is not mounted.
     */
    public static boolean cryptFile(File file, String s, boolean flag, boolean flag1, boolean flag2)
    {
        boolean flag3 = true;
        boolean flag4 = false;
        if(getExternalStorageDir() == null)
        {
            Logger.warn("Utils", "SD card not present");
        } else
        {
            // from here on file is the encrypted file and file1 the cleartext one
            File file1;
            if(flag)
            {
                File file2 = new File(file.toString() + ".tec");
                file1 = file;
                file = file2;
            } else
            {
                file1 = new File(file.toString().replaceFirst((new StringBuilder()).append(".tec").append("$").toString(), ""));
            }
            boolean deleteEncrypted;
            boolean deleteCleartext;
            if(flag)
            {
                try
                {
                    // Equal modification times mean the pair was left by an earlier decrypt, which
                    // stamps both files with the same time, so the existing encrypted copy is kept
                    // and only the cleartext is removed. Editing the cleartext changes its time,
                    // and the file is then encrypted again.
                    if(file.exists() && file1.exists() && file.lastModified() == file1.lastModified())
                    {
                        // In report mode an up-to-date pair gives false, meaning nothing needs
                        // encrypting.
                        if(flag2)
                            return flag4;
                        deleteEncrypted = false;
                        deleteCleartext = true;
                        flag3 = true;
                    } else
                    if(!flag2 && StreamCrypt.encryptStream(s, new FileInputStream(file1), new FileOutputStream(file)))
                    {
                        deleteEncrypted = false;
                        deleteCleartext = true;
                        flag3 = true;
                    } else
                    {
                        // Reached when encryption fails or in report mode; the encrypted output is
                        // marked for removal so a partial file is not left, but report mode
                        // returns before any deletion.
                        deleteEncrypted = true;
                        deleteCleartext = false;
                        flag3 = false;
                    }
                }
                catch(FileNotFoundException filenotfoundexception)
                {
                    Logger.error("Utils", "encrypt: " + filenotfoundexception.toString());
                    // A missing input or an output that cannot be opened deletes nothing and gives
                    // false.
                    deleteEncrypted = false;
                    deleteCleartext = false;
                    flag3 = false;
                }
                catch(Exception exception)
                {
                    Logger.error("Utils", "encrypt: " + exception.toString());
                    deleteEncrypted = true;
                    deleteCleartext = false;
                    flag3 = false;
                }
                // Report mode returns true whenever the pair was not already up to date.
                if(flag2)
                    return true;
            } else
            {
                // In report mode decryption is always reported as needed.
                if(flag2)
                    return true;
                try
                {
                    if(StreamCrypt.decryptStream(s, new FileInputStream(file), new FileOutputStream(file1)))
                    {
                        // Both files get the same time on purpose; a later encrypt call sees the
                        // equal times and skips re-encrypting unchanged cleartext.
                        long l = System.currentTimeMillis();
                        file.setLastModified(l);
                        file1.setLastModified(l);
                        deleteEncrypted = false;
                        deleteCleartext = false;
                    } else
                    {
                        // A failed decrypt marks the partly written cleartext for removal and
                        // keeps the encrypted file.
                        deleteEncrypted = false;
                        deleteCleartext = true;
                        flag3 = false;
                    }
                }
                catch(FileNotFoundException filenotfoundexception1)
                {
                    Logger.error("Utils", "decrypt: " + filenotfoundexception1.toString());
                    deleteEncrypted = false;
                    deleteCleartext = false;
                    flag3 = false;
                }
                catch(Exception exception1)
                {
                    Logger.error("Utils", "decrypt: " + exception1.toString());
                    deleteEncrypted = false;
                    deleteCleartext = true;
                    flag3 = false;
                }
            }
            // Cleartext is removed only when marked and present.
            if(deleteCleartext && file1.exists())
            {
                // Decryption leftovers are always shredded, while encryption shreds only with
                // flag1; shredding uses 2 passes, and a shred failure is only logged.
                if((!flag || flag && flag1) && !shredFile(file1, 2))
                    Logger.warn("Utils", "failed to shred cleartext after en/(partial)decrypt");
                // Failing to delete the cleartext turns the result into failure even when the
                // en/decryption itself worked.
                if(!file1.delete())
                {
                    Logger.warn("Utils", "failed delete cleartext file after en/(partial)decrypt: " + file1.toString());
                    flag3 = false;
                }
            }
            // A failed delete of the encrypted file leaves the result false; otherwise the outcome
            // in flag3 is returned.
            if(deleteEncrypted && file.exists() && !file.delete())
                Logger.warn("Utils", "failed delete encrypted file after en/decrypt: " + file.toString());
            else
                flag4 = flag3;
        }
        return flag4;
    }

    /**
     * A null stream gives true with no action; an IOException while closing is logged and gives
     * false.
     */
    public static boolean closeInputQuietly(InputStream inputstream)
    {
        boolean flag = true;
        if(inputstream != null)
            try
            {
                inputstream.close();
            }
            catch(IOException ioexception)
            {
                Logger.errorException("Utils", "failed to close input stream", ioexception);
                flag = false;
            }
        return flag;
    }

    /**
     * Copies in 8192-byte chunks until read returns 0 or less. Both streams are closed only once
     * the copy finishes, so the caller hands ownership over. Any exception is logged and gives
     * false.
     */
    public static boolean copyStream(InputStream inputstream, OutputStream outputstream)
    {
        try
        {
            byte abyte0[] = new byte[8192];
            while(true)
            {
                int i = inputstream.read(abyte0);
                if(i <= 0)
                    break;
                outputstream.write(abyte0, 0, i);
            }
            closeInputQuietly(inputstream);
            closeOutputQuietly(outputstream);
            return true;
        }
        catch(Exception exception)
        {
            Logger.logException("Utils", "copyStreams", exception);
        }
        return false;
    }

    /**
     * Null gives true; an IOException on close is logged and gives false.
     */
    public static boolean closeOutputQuietly(OutputStream outputstream)
    {
        boolean flag = true;
        if(outputstream != null)
            try
            {
                outputstream.close();
            }
            catch(IOException ioexception)
            {
                Logger.errorException("Utils", "failed to close output stream", ioexception);
                flag = false;
            }
        return flag;
    }

    /**
     * Null gives true; an IOException on close is logged and gives false.
     */
    public static boolean closeReaderQuietly(Reader reader)
    {
        boolean flag = true;
        if(reader != null)
            try
            {
                reader.close();
            }
            catch(IOException ioexception)
            {
                Logger.errorException("Utils", "failed to close reader", ioexception);
                flag = false;
            }
        return flag;
    }

    /**
     * Flushes before closing, so buffered text reaches the file; an IOException from either step
     * gives false.
     */
    public static boolean closeWriterQuietly(Writer writer)
    {
        boolean flag = true;
        if(writer != null)
            try
            {
                writer.flush();
                writer.close();
            }
            catch(IOException ioexception)
            {
                Log.e("Utils", "failed to close output stream" + ioexception.toString());
                flag = false;
            }
        return flag;
    }

    /**
     * Two nulls count as equal; otherwise obj's equals decides, so the result depends on which
     * argument comes first only when equals is not symmetric.
     */
    public static boolean equalsNullSafe(Object obj, Object obj1)
    {
        if(obj == null)
            return obj1 == null;
        else
            return obj.equals(obj1);
    }

    /**
     * flag selects append (true) or overwrite. The true result is set after write returns and
     * before the close in finally flushes the buffer, so a failure while closing does not change
     * the result.
     */
    public static boolean writeStringToFile(String s, File file, boolean flag)
    {
        BufferedWriter bufferedwriter = null;
        boolean flag1;
        try
        {
            bufferedwriter = new BufferedWriter(new FileWriter(file, flag), 8192);
            bufferedwriter.write(s);
            flag1 = true;
        }
        catch(IOException ioexception)
        {
            Log.w("Utils", ioexception.toString());
            flag1 = false;
        }
        finally
        {
            closeWriterQuietly(bufferedwriter);
        }
        return flag1;
    }

    /**
     * Always overwrites; any exception is logged with its message and gives false.
     */
    public static boolean writeBytesToFile(byte abyte0[], File file)
    {
        boolean flag = false;
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(file, false);
            fileoutputstream.write(abyte0);
            fileoutputstream.flush();
            fileoutputstream.close();
            flag = true;
        }
        catch(Exception exception)
        {
            Logger.errorException("Utils", exception.getMessage(), exception);
        }
        return flag;
    }

    /**
     * Treats null and zero length alike.
     */
    public static boolean isArrayEmpty(Object aobj[])
    {
        return aobj == null || aobj.length == 0;
    }

    /**
     * Sorts in ascending natural order; the set must hold only Integers, since toArray into an
     * Integer array rejects other types, and a null element fails during sorting.
     */
    public static Integer[] toSortedIntegerArray(Set set)
    {
        Integer ainteger[] = new Integer[set.size()];
        set.toArray(ainteger);
        Arrays.sort(ainteger);
        return ainteger;
    }

    /**
     * The order is whatever DescendingLongComparator(true) defines; the set must hold only Longs.
     */
    public static Long[] toSortedLongArray(Set set, boolean flag)
    {
        Long along[] = new Long[set.size()];
        set.toArray(along);
        Arrays.sort(along, new DescendingLongComparator(true));
        return along;
    }

    /**
     * Casts each element, so every element must already be a String.
     */
    public static String[] toStringArrayFromArrayList(ArrayList arraylist)
    {
        int i = arraylist.size();
        String as[] = new String[i];
        for(int j = 0; j < i; j++)
            as[j] = (String)arraylist.get(j);

        return as;
    }

    /**
     * Turns each element into text with toString, so any type works but null elements throw.
     */
    public static String[] toStringArray(List list)
    {
        int i = list.size();
        String as[] = new String[i];
        for(int j = 0; j < i; j++)
            as[j] = list.get(j).toString();

        return as;
    }

    /**
     * An index past the end is clamped to appending: ["a","b"] with "x" at 1 gives ["a","x","b"],
     * and at 5 gives ["a","b","x"]. i must not be negative.
     */
    public static String[] insertStringAt(String as[], String s, int i)
    {
        if(as.length - 1 < i)
            i = as.length;
        String as1[] = new String[as.length + 1];
        as1[i] = s;
        for(int j = 0; j < as.length; j++)
            as1[j >= i ? j + 1 : j] = as[j];

        return as1;
    }

    /**
     * Sorts the given array in place with PreferredOrderComparator built from s and s1, and
     * returns that same array.
     */
    public static String[] sortStrings(String as[], String s, String s1)
    {
        Arrays.sort(as, new PreferredOrderComparator(s, s1));
        return as;
    }

    /**
     * Element-by-element copy into a new array of the same length; a null array throws.
     */
    public static boolean[] copyBooleans(boolean aflag[])
    {
        boolean aflag1[] = new boolean[aflag.length];
        for(int i = 0; i < aflag.length; i++)
            aflag1[i] = aflag[i];

        return aflag1;
    }

    /**
     * Inverse of scaleToDensity with truncation: 15 at density 1.5 gives 10, and 7 gives 4 (4.67
     * cut). It does not test for the -1 sentinel, so initDensity must have run first.
     */
    public static int divideByDensity(int i)
    {
        return (int)((float)i / density);
    }

    /**
     * "airplane_mode_on" is read from the global table when GlobalSettingsMirror initializes;
     * every other name, or that one without the mirror, comes from System. A missing setting or
     * any other exception gives -1, so a stored -1 looks the same as a missing one.
     */
    public static int getIntSetting(ContentResolver contentresolver, String s)
    {
        int i;
        try
        {
            if(s.equals("airplane_mode_on") && GlobalSettingsMirror.initialize())
                i = GlobalSettingsMirror.getGlobalInt(contentresolver, s);
            else
                i = android.provider.Settings.System.getInt(contentresolver, s);
        }
        catch(android.provider.Settings.SettingNotFoundException settingnotfoundexception)
        {
            Logger.warn("Utils", "getIntSetting: setting not found: " + s);
            i = -1;
        }
        catch(Exception exception)
        {
            Logger.warn("Utils", "getIntSetting: global setting not found: " + s);
            i = -1;
        }
        // A -1 for "screen_brightness_mode" triggers one more lookup under "screen_auto", whose
        // own result, -1 included, is returned.
        if(i == -1 && s.equals("screen_brightness_mode"))
            return getIntSetting(contentresolver, "screen_auto");
        else
            return i;
    }

    /**
     * An empty or null s derives the type from the file name with getMimeType.
     */
    public static Intent buildViewIntent(File file, String s)
    {
        String s1 = TextUtils.isEmpty(s) ? getMimeType(file) : s;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), s1);
        intent.addCategory("android.intent.category.DEFAULT");
        return intent;
    }

    /**
     * Gives null unless storage is mounted; cryptFile and getTaskerCacheFile use that null to tell
     * storage is missing.
     */
    public static File getExternalStorageDir()
    {
        File file = null;
        if(isExternalStorageMounted())
            file = Environment.getExternalStorageDirectory();
        return file;
    }

    /**
     * A missing file is logged at debug level and gives null; any other failure also gives null,
     * while read errors inside readAll give "".
     */
    public static String readInternalFile(Context context, String s)
    {
        String s1 = null;
        try
        {
            FileInputStream fileinputstream = context.openFileInput(s);
            s1 = readAll(new InputStreamReader(fileinputstream));
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            Logger.debug("Utils", "fisToString, fnf " + s);
        }
        catch(Exception exception) { }
        return s1;
    }

    public static String getMimeType(File file)
    {
        String s = "file://" + file.toString();
        String s1 = MimeTypeMap.getFileExtensionFromUrl(s);
        if(TextUtils.isEmpty(s1))
            s1 = getFileExtension(s, false);
        String s2;
        if(s1.equals("html"))
            s2 = "text/html";
        else
        if(s1.equals("csv"))
            s2 = "text/csv";
        else
        if(s1.equals("txt"))
        {
            s2 = "text/*";
        } else
        {
            MimeTypeMap mimetypemap = MimeTypeMap.getSingleton();
            String s3 = mimetypemap.getMimeTypeFromExtension(s1);
            if(TextUtils.isEmpty(s3))
                s2 = mimetypemap.getMimeTypeFromExtension(s1.toLowerCase());
            else
                s2 = s3;
        }
        return s2;
    }

    /**
     * Strips the storage root with its separator treated as optional.
     */
    public static String stripStoragePrefix(String s)
    {
        return stripStoragePrefixOpt(s, false);
    }

    /**
     * Builds an anchored regex of the storage root plus the separator, which is optional when flag
     * is false and required when true. With root "/sd", "/sd/Music/a.mp3" gives "Music/a.mp3", and
     * with flag false "/sd" alone gives "". Paths outside the root come back unchanged.
     */
    public static String stripStoragePrefixOpt(String s, boolean flag)
    {
        String s1 = "^" + Environment.getExternalStorageDirectory().toString() + File.separator;
        return s.replaceFirst(!flag ? s1 + "?" : s1, "");
    }

    /**
     * s goes in only once the builder is non-empty; an empty array gives "", and a null array
     * throws.
     */
    public static String joinWithSeparator(String s, String as[])
    {
        StringBuilder stringbuilder = new StringBuilder();
        for(int i = 0; i < as.length; i++)
        {
            if(stringbuilder.length() > 0)
                stringbuilder.append(s);
            stringbuilder.append(as[i]);
        }

        return stringbuilder.toString();
    }

    /**
     * E.g. ["a=1", "b=2"] gives "a=1 AND b=2".
     */
    public static String joinAnd(String as[])
    {
        return joinWithSeparator(" AND ", as);
    }

    /**
     * A null set gives an empty list; element order follows the set's iterator.
     */
    public static ArrayList toArrayList(Set set)
    {
        ArrayList arraylist = new ArrayList();
        if(set != null)
        {
            for(Iterator iterator = set.iterator(); iterator.hasNext(); arraylist.add(iterator.next()));
        }
        return arraylist;
    }

    /**
     * Broadcast action and extra key are fixed strings; i is sent as the stream-type extra.
     */
    public static void sendVolumeUpdate(Context context, int i)
    {
        Intent intent = new Intent("org.openintents.audio.action_volume_update");
        intent.putExtra("org.openintents.audio.extra_stream_type", i);
        context.sendBroadcast(intent);
    }

    /**
     * Goes through showLongToast, so the resource text is capitalized and formatted with aobj.
     */
    public static void showLongToastRes(Context context, int i, Object... aobj)
    {
        showLongToast(context, ResourceUtils.getString(context, i, new Object[0]), aobj);
    }

    /**
     * s is the title, s1 the message and i the duration; the layout must contain views with ids
     * text, icon and title. The icon is this component's icon when Kid.isKidApp says so, otherwise
     * the fixed drawable.
     */
    public static void showImageToast(Context context, String s, String s1, int i)
    {
        Toast toast = new Toast(context);
        View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.toastwithimage, null);
        ((TextView)view.findViewById(R.id.text)).setText(s1);
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(Kid.isKidApp(context) ? ComponentUtils.getIconResource(context) : R.drawable.icon_tasker);
        ((TextView)view.findViewById(R.id.title)).setText(s);
        toast.setView(view);
        toast.setDuration(i);
        toast.show();
    }

    /**
     * Long toast of the resource error label, ": " and s, to which showToast adds a period.
     */
    public static void showError(Context context, String s, Object... aobj)
    {
        showToast(context, ResourceUtils.getString(context, 203, new Object[0]) + ": " + s, 1, aobj);
    }

    /**
     * Unregister always runs first, and grabbing then registers the same component again. Nothing
     * happens when MediaButtonRegistrar is unavailable.
     */
    public static void setMediaButtonGrabbed(Context context, boolean flag)
    {
        // The registered component is ReceiverStaticMediaButton in this app's package; as in
        // updateCallReceivers, SDK 14 and 15 toggle the receiver's static flag and other levels
        // change the component state.
        if(MediaButtonRegistrar.isAvailable())
        {
            Logger.debug("Utils", "grab release media: " + flag);
            String s = ReceiverStaticMediaButton.class.getName();
            ComponentName componentname = new ComponentName(context.getPackageName(), s);
            MediaButtonRegistrar.unregisterReceiver(componentname);
            if(flag)
                MediaButtonRegistrar.registerReceiver(componentname);
            if(isSdkBetween14And15())
                ReceiverStaticMediaButton.setEnabled(flag);
            else
                ComponentUtils.setComponentEnabled(context, s, flag);
        }
    }

    /**
     * i is 1-based. For "ab\ncd\nef", i = 2 ends the loop with j = 2 and l = 5, selecting 3 to 5
     * ("cd"). An i past the last line stops at the final line, so i = 5 selects "ef", and i of 0
     * or less skips the loop and selects the whole text.
     */
    public static void selectLine(EditText edittext, int i)
    {
        String s = edittext.getText().toString();
        int j = -1;
        int k = 1;
        int l = -1;
        // j and l end up at the newlines before and after line i
        while(k <= i)
        {
            int i1 = s.indexOf(10, l + 1);
            if(i1 == -1)
            {
                j = l;
                l = i1;
                break;
            }
            k++;
            j = l;
            l = i1;
        }
        // A missing newline after the line means it runs to the end of the text; the increment
        // moves j from the newline to the first character of the line.
        int j1 = l == -1 ? s.length() : l;
        j++;
        edittext.setSelection(j, j1);
    }

    public static void replaceText(EditText edittext, String s)
    {
        edittext.setText("");
        edittext.append(s);
    }

    /**
     * Sets height = item count × i + vertical padding + scaleToDensity((count − 1) × divider
     * height): 4 rows of 50 px, 10 px padding and a 1 px divider at density 2 give 200 + 10 + 6 =
     * 216. A list without an adapter is only logged.
     */
    public static void setListHeightFromChildHeight(ListView listview, int i)
    {
        ListAdapter listadapter = listview.getAdapter();
        if(listadapter == null)
        {
            Logger.warn("Utils", "setListHeightBasedOnChildHeight: no adapter");
        } else
        {
            int j = listadapter.getCount() * i;
            ViewGroup.LayoutParams layoutparams = listview.getLayoutParams();
            int k = listview.getCount();
            layoutparams.height = j + (listview.getPaddingBottom() + listview.getPaddingTop()) + scaleToDensity((k - 1) * listview.getDividerHeight());
            listview.setLayoutParams(layoutparams);
            listview.requestLayout();
        }
    }

    /**
     * Reads the runtime preference "dscl", false when unset.
     */
    public static boolean isDsclEnabled(Context context)
    {
        return getRuntimePrefs(context).getBoolean("dscl", false);
    }

    /**
     * Opens both files and hands them to copyStream, which closes them on success; a missing
     * source or an output that cannot be opened logs a warning and gives false.
     */
    public static boolean copyFile(File file, File file1)
    {
        boolean flag;
        try
        {
            flag = copyStream(new FileInputStream(file), new FileOutputStream(file1));
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            Logger.warn("Utils", "copyFile: " + filenotfoundexception.getMessage());
            flag = false;
        }
        return flag;
    }

    /**
     * An existing path gives true at once, whatever kind it is. A ".nomedia" file is created only
     * when the directory was just made and flag is true; a null file or a failed mkdirs gives
     * false.
     */
    public static boolean mkdirIfNeeded(File file, boolean flag)
    {
        if(file == null)
        {
            Logger.warn("Utils", "mkdirIfNeeded: null file");
        } else
        {
            if(file.exists())
                return true;
            if(file.mkdirs())
            {
                if(flag)
                    createFileIfMissing(new File(file, ".nomedia"));
                return true;
            }
            Logger.warn("Utils", "mkdirIfNeeded: failed to create dir: " + file);
        }
        return false;
    }

    /**
     * Unboxes each element, so every element must be a non-null Integer.
     */
    public static int[] toIntArray(List list)
    {
        int i = list.size();
        int ai[] = new int[i];
        for(int j = 0; j < i; j++)
            ai[j] = ((Integer)list.get(j)).intValue();

        return ai;
    }

    /**
     * Reads from the Secure table; a missing setting is logged and gives -1.
     */
    public static int getSecureIntSetting(ContentResolver contentresolver, String s)
    {
        int i = -1;
        try
        {
            i = android.provider.Settings.Secure.getInt(contentresolver, s);
        }
        catch(android.provider.Settings.SettingNotFoundException settingnotfoundexception)
        {
            Logger.warn("Utils", "getSecureIntSetting: setting not found: " + s);
        }
        return i;
    }

    /**
     * Falls back to 320 when the width is unknown or 0.
     */
    public static int getDisplayWidth(Context context, int i)
    {
        return getDisplaySizeOr(context, true, 320);
    }

    /**
     * Private preferences file named by Constants.MAIN_PREFS.
     */
    public static SharedPreferences getMainPrefs(Context context)
    {
        return context.getSharedPreferences(Constants.MAIN_PREFS, 0);
    }

    /**
     * Names the app directory under the external storage root without checking mount state or
     * creating it; getTaskerCacheFile does both.
     */
    public static File getTaskerDir()
    {
        File file = Environment.getExternalStorageDirectory();
        return new File(file, Constants.TASKER_DIR_NAME);
    }

    /**
     * Keeps the file name and moves the file into directory file1, giving the new File, or null
     * when the rename fails.
     */
    public static final File moveFileInto(File file, File file1)
    {
        String s = file.getName();
        File file2 = new File(file1, s);
        if(file.renameTo(file2))
            return file2;
        else
            return null;
    }

    /**
     * null for null input or text that is not a decimal int, e.g. "12a" or a value past the int
     * range.
     */
    public static Integer parseInteger(String s)
    {
        Integer integer = null;
        if(s != null)
            try
            {
                integer = new Integer(s);
            }
            catch(NumberFormatException numberformatexception) { }
        return integer;
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 gives "07", 12 gives "12".
     */
    public static String twoDigits(int i)
    {
        String s;
        if(i > 9)
            s = Integer.toString(i);
        else
            s = "0" + Integer.toString(i);
        return s;
    }

    /**
     * Resolves the string id and passes it on with aobj to showError.
     */
    public static void showErrorRes(Context context, int i, Object... aobj)
    {
        showError(context, ResourceUtils.getString(context, i, new Object[0]), aobj);
    }

    /**
     * Long toast (duration 1) of the capitalized text, with a period added and aobj applied.
     */
    public static void showLongToast(Context context, String s, Object... aobj)
    {
        showToast(context, capitalize(s), 1, aobj);
    }

    /**
     * min and max put the bounds in order, since a selection dragged backwards has start after
     * end; with no selection made, the text goes in at the caret.
     */
    public static void replaceSelection(EditText edittext, String s)
    {
        int i = edittext.getSelectionStart();
        int j = edittext.getSelectionEnd();
        edittext.getText().replace(Math.min(i, j), Math.max(i, j), s, 0, s.length());
    }

    /**
     * Looks at up to 9999 running services for class name s in this app's package; true only when
     * the match runs in the current process. A match in another process is logged and the scan
     * goes on. A missing ActivityManager gives false.
     */
    public static boolean isServiceRunning(Context context, String s)
    {
        ActivityManager activitymanager = (ActivityManager)context.getSystemService("activity");
        String s1 = context.getPackageName();
        if(activitymanager == null)
        {
            Logger.warn("Utils", ResourceUtils.getString(context, 1675, new Object[0]));
        } else
        {
            List list = activitymanager.getRunningServices(9999);
            for(int i = 0; i < list.size(); i++)
            {
                ActivityManager.RunningServiceInfo runningserviceinfo = (ActivityManager.RunningServiceInfo)list.get(i);
                if(runningserviceinfo.service.getClassName().equals(s) && runningserviceinfo.service.getPackageName().equals(s1))
                {
                    if(runningserviceinfo.pid == android.os.Process.myPid())
                        return true;
                    Logger.debug("Utils", "found service " + s + " in another process!");
                }
            }

        }
        return false;
    }

    /**
     * Depth-first: children go before their directory, and the first failure stops the walk and
     * returns false, leaving the rest in place. The directory itself is deleted only after every
     * child is gone.
     */
    public static boolean deleteRecursive(File file)
    {
        boolean flag = true;
        File afile[] = file.listFiles();
        if(afile != null)
        {
            for(int i = 0; i < afile.length; i++)
            {
                File file1 = afile[i];
                if(file1.isDirectory())
                    flag = deleteRecursive(file1);
                else
                if(!file1.delete())
                    flag = false;
                if(!flag)
                    break;
            }

            if(flag && !file.delete())
                return false;
        }
        return flag;
    }

    /**
     * Treats null and size 0 alike.
     */
    public static boolean isEmptyList(List list)
    {
        return list == null || list.size() == 0;
    }

    /**
     * Gives a new array one longer with s first: "a" before ["b", "c"] gives ["a", "b", "c"].
     */
    public static String[] prependString(String s, String as[])
    {
        String as1[] = new String[as.length + 1];
        for(int i = 0; i < as.length; i++)
            as1[i + 1] = as[i];

        as1[0] = s;
        return as1;
    }

    /**
     * Builds a new String object for each element; a null element throws.
     */
    public static String[] copyStrings(String as[])
    {
        String as1[] = new String[as.length];
        for(int i = 0; i < as.length; i++)
            as1[i] = new String(as[i]);

        return as1;
    }

    /**
     * Falls back to 480 when the height is unknown or 0.
     */
    public static int getDisplayHeight(Context context, int i)
    {
        return getDisplaySizeOr(context, false, 480);
    }

    /**
     * Private preferences file named by Constants.RUNTIME_PREFS, where the "dscl" and "enabled"
     * flags are read.
     */
    public static SharedPreferences getRuntimePrefs(Context context)
    {
        return context.getSharedPreferences(Constants.RUNTIME_PREFS, 0);
    }

    /**
     * Paths under the storage root lose that prefix; other paths stay absolute. toExternalPath
     * turns a relative result back into a full path.
     */
    public static File toRelativeFile(File file)
    {
        return new File(stripStoragePrefixOpt(file.toString(), false));
    }

    /**
     * null for null or unparsable text, since Long.parseLong raises NumberFormatException in both
     * cases.
     */
    public static Long parseLong(String s)
    {
        Long long1 = null;
        try
        {
            long1 = Long.valueOf(Long.parseLong(s));
        }
        catch(NumberFormatException numberformatexception) { }
        return long1;
    }

    public static String formatIpAddress(int i)
    {
        return (i >> 0 & 0xff) + "." + (i >> 8 & 0xff) + "." + (i >> 16 & 0xff) + "." + (i >> 24 & 0xff);
    }

    /**
     * Joins the elements' text with single spaces; a null list gives "null".
     */
    public static String joinWithSpaces(List list)
    {
        return joinChars(list, ' ');
    }

    /**
     * Looks up Service.startForeground(int, Notification) by reflection, giving null when the
     * platform lacks it, so callers can test for the method before invoking it.
     */
    public static Method getStartForegroundMethod()
    {
        Class aclass[] = {
            Integer.TYPE, Notification.class
        };
        Method method = null;
        try
        {
            method = Service.class.getMethod("startForeground", aclass);
        }
        catch(Exception exception) { }
        return method;
    }

    /**
     * Resolves the string id and passes it on with aobj to showWarning.
     */
    public static void showWarningRes(Context context, int i, Object... aobj)
    {
        showWarning(context, ResourceUtils.getString(context, i, new Object[0]), aobj);
    }

    /**
     * Long image toast (duration 1) titled with the warning label; s is formatted with aobj and,
     * unlike showToast, gets no period.
     */
    public static void showWarningImageToast(Context context, String s, Object... aobj)
    {
        showImageToast(context, ResourceUtils.getString(context, 1128, new Object[0]), formatSafe(s, aobj), 1);
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Maps a 2.4 GHz frequency in MHz to its channel with 5 MHz steps from 2412: 2412 gives 1 and
     * 2437 gives 6. Anything below 2412 gives 0.
     */
    public static int frequencyToChannel(int i)
    {
        if(i >= 2412)
            return (i - 2412) / 5 + 1;
        else
            return 0;
    }

    /**
     * null for text that Double cannot parse.
     */
    public static Double parseDouble(String s)
    {
        Double double1 = null;
        try
        {
            double1 = new Double(s);
        }
        catch(NumberFormatException numberformatexception) { }
        return double1;
    }

    /**
     * Resolves the string id, then formats it with aobj; a formatting failure gives the
     * unformatted string.
     */
    public static String getFormattedString(Context context, int i, Object... aobj)
    {
        return formatSafe(ResourceUtils.getString(context, i, new Object[0]), aobj);
    }

    /**
     * Sorts in place with CaseInsensitiveComparator and returns the same list.
     */
    public static List sortList(List list)
    {
        Collections.sort(list, new CaseInsensitiveComparator());
        return list;
    }

    /**
     * Toggles the soft keyboard only when the hard-keyboard-hidden state is not 1; a toggle also
     * hides a keyboard that is already showing. false comes only from a missing
     * InputMethodManager.
     */
    public static boolean showKeyboard(Context context)
    {
        if(context.getResources().getConfiguration().hardKeyboardHidden != 1)
        {
            InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService("input_method");
            if(inputmethodmanager == null)
                return false;
            inputmethodmanager.toggleSoftInput(2, 1);
        }
        return true;
    }

    /**
     * i is a sensor type; true when the SensorManager exists and has a default sensor of that
     * type.
     */
    public static boolean hasSensor(Context context, int i)
    {
        SensorManager sensormanager = (SensorManager)context.getSystemService("sensor");
        return sensormanager != null && sensormanager.getDefaultSensor(i) != null;
    }

    /**
     * Creates the directory without a ".nomedia" marker.
     */
    public static boolean makeDirs(File file)
    {
        return mkdirIfNeeded(file, false);
    }

    /**
     * Loads the string array i and wraps it in the spinner adapter.
     */
    public static ArrayAdapter getAdapterForResource(Context context, int i)
    {
        return createSpinnerAdapter(context, ResourceUtils.getStringArray(context, i));
    }

    /**
     * Needs mounted storage, then creates the app directory and subdirectory s, which may be
     * nested such as "cache/tmp", with a ".nomedia" marker when newly made. The result is null
     * when storage is missing or the directory still does not exist.
     */
    public static File getTaskerCacheFile(String s)
    {
        File file = null;
        if(getExternalStorageDir() != null)
        {
            File file1 = getTaskerDir();
            mkdirIfNeeded(file1, false);
            File file2 = new File(file1, s);
            mkdirIfNeeded(file2, true);
            if(file2.exists())
                file = file2;
        }
        return file;
    }

    /**
     * Resolves the string id and shows it as a warning image toast.
     */
    public static void showWarningImageToastRes(Context context, int i, Object... aobj)
    {
        showWarningImageToast(context, ResourceUtils.getString(context, i, new Object[0]), aobj);
    }

    /**
     * Always returns false.
     */
    public static boolean isFeatureEnabled()
    {
        return false;
    }

    /**
     * Reads the runtime preference "enabled", true when unset.
     */
    public static boolean isEnabledPref(Context context)
    {
        return getRuntimePrefs(context).getBoolean("enabled", true);
    }

    /**
     * false when the file already exists or creation failed, and only an IOException is logged.
     */
    public static boolean createFileIfMissing(File file)
    {
        boolean flag = false;
        try
        {
            if(file.createNewFile())
                flag = true;
        }
        catch(IOException ioexception)
        {
            Logger.warn("Utils", "failed to create " + file.toString());
        }
        return flag;
    }

    /**
     * Counts the lines readLine returns; a missing file gives 0, and a read error keeps the count
     * reached so far. The reader is closed in finally.
     */
    public static int countFileLines(File file)
    {
        int i = 0;
        BufferedReader bufferedreader = null;
        try
        {
            bufferedreader = new BufferedReader(new FileReader(file));
            i = 0;
            while(bufferedreader.readLine() != null)
                i++;
        }
        catch(IOException ioexception)
        {
            Logger.logException("Utils", "countFileLines " + file, ioexception);
        }
        finally
        {
            if(bufferedreader != null)
                closeReaderQuietly(bufferedreader);
        }
        return i;
    }

    /**
     * Gets the telephony interface through TelephonyMirror; a missing mirror or manager, or any
     * exception, gives null.
     */
    public static ITelephony getTelephonyService(Context context)
    {
        try
        {
            if(TelephonyMirror.isAvailable())
            {
                TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
                if(telephonymanager != null)
                    return TelephonyMirror.getTelephony(telephonymanager);
                Logger.debug("Utils", "no telephony manager");
            } else
            {
                Logger.warn("Utils", "can't access telephony service");
            }
        }
        catch(Exception exception)
        {
            Logger.debug("Utils", "getTelephonyService: " + exception.toString());
        }
        return null;
    }

    /**
     * Keeps letters, digits and '.', including non-ASCII letters, and turns every other character
     * into '_', so length is preserved: "my file!.txt" gives "my_file_.txt".
     */
    public static String sanitizeFileName(String s)
    {
        StringBuilder stringbuilder = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(!Character.isLetterOrDigit(c) && c != '.')
                stringbuilder.append("_");
            else
                stringbuilder.append(c);
        }

        return stringbuilder.toString();
    }

    /**
     * Tests the first character of the fixed version string against 'X'.
     */
    public static boolean isXVersion()
    {
        return "1.6u2".charAt(0) == 'X';
    }

    /**
     * Sums each character code times its index, so the first character carries no weight: "ab"
     * gives 0 × 97 + 1 × 98 = 98. Long strings can overflow and wrap.
     */
    public static int weightedCharSum(String s)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
            i += s.charAt(j) * j;

        return i;
    }

    /**
     * Always returns false.
     */
    public static boolean isExtraFeatureEnabled()
    {
        return false;
    }

    /**
     * On the tested level the result is false when the files directory is null or the probe file
     * cannot be created, and the probe file is deleted after the check.
     */
    public static boolean canWriteFilesDir(Context context)
    {
        boolean flag = false;
        // only API level 8 gets the write test
        if(Build.VERSION.SDK_INT == 8)
        {
            File file = context.getFilesDir();
            if(file != null)
                try
                {
                    File file1 = File.createTempFile("upd", "check", file);
                    flag = file1.canWrite();
                    file1.delete();
                    flag = true;
                }
                catch(IOException ioexception) { }
        } else
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Explicit component intent for the platform settings widget provider, with the ALTERNATIVE
     * category added.
     */
    public static Intent getSettingsWidgetIntent()
    {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"));
        intent.addCategory("android.intent.category.ALTERNATIVE");
        return intent;
    }

    /**
     * Form-encodes as UTF-8, so a space becomes "+"; an encoding failure is logged and gives the
     * input unchanged.
     */
    public static String urlEncode(String s)
    {
        try
        {
            s = URLEncoder.encode(s, "UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            Logger.errorException("Utils", "encodingWrapper", unsupportedencodingexception);
        }
        return s;
    }

    /**
     * Three buttons: the positive one starts a ZoomDownloadListener, the neutral one an
     * InfoClickListener, and the negative one has no listener, so it only closes the dialog.
     */
    public static void showNewVersionDialog(Context context)
    {
        (new AlertDialog.Builder(context)).setMessage(ResourceUtils.getString(context, 669, new Object[0])).setTitle(ResourceUtils.getString(context, 1520, new Object[0])).setPositiveButton(ResourceUtils.getString(context, R.string.button_label_get_new_version, new Object[0]), new ZoomDownloadListener(context)).setNeutralButton(ResourceUtils.getString(context, R.string.bl_info, new Object[0]), new InfoClickListener(context)).setNegativeButton(ResourceUtils.getString(context, R.string.button_label_ok, new Object[0]), null).show();
    }

    /**
     * The data is a file URI of the storage root when the root is known; otherwise the intent has
     * no data.
     */
    public static Intent getMediaMountedIntent()
    {
        Intent intent = new Intent("android.intent.action.MEDIA_MOUNTED");
        File file = Environment.getExternalStorageDirectory();
        if(file != null)
            intent.setData(Uri.parse("file://" + file));
        return intent;
    }

    /**
     * Decodes UTF-8 form encoding, so "+" becomes a space; an encoding failure is logged and gives
     * the input unchanged.
     */
    public static String urlDecode(String s)
    {
        try
        {
            s = URLDecoder.decode(s, "UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            Logger.errorException("Utils", "decodingWrapper", unsupportedencodingexception);
        }
        return s;
    }

    /**
     * Services are stopped and state reset before Logger.shutdown, so each earlier step can still
     * log.
     */
    public static void exitApp(Context context)
    {
        MonitorService.stop(context, true);
        stopServiceChecked(context, ExecuteService.class);
        AppState.reset(context);
        ExecuteService.reset(context);
        Logger.shutdown();
    }

    /**
     * Returns the raw orientation value from the current configuration.
     */
    public static int getOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * The three listed package names all map to this app's own package name; any other name, null
     * included, comes back unchanged.
     */
    public static String normalizePackageName(String s)
    {
        if("net.ixletro.android.tasker".equals(s) || "net.ixletro.android.taskercupcake".equals(s) || "net.ixletro.android.taskerm".equals(s))
            return ComponentUtils.getOwnPackageName();
        else
            return s;
    }

    /**
     * True for SDK 14 and 15 only; the receiver helpers branch on this.
     */
    public static boolean isSdkBetween14And15()
    {
        int i = Build.VERSION.SDK_INT;
        return i >= 14 && i < 16;
    }

    /**
     * A path not starting with the separator is resolved under the storage root: "Music/a.mp3"
     * gives "<root>/Music/a.mp3". Absolute paths, or any path when the root is null, come back
     * unchanged.
     */
    public static String toExternalPath(String s)
    {
        if(!s.startsWith(File.separator))
        {
            File file = Environment.getExternalStorageDirectory();
            if(file != null)
                s = (new File(file, s)).toString();
        }
        return s;
    }

    /**
     * SDK level 14 or later.
     */
    public static boolean isIceCreamSandwichOrLater()
    {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isInLandscape(Context context)
    {
        return isLandscape(context.getResources());
    }

    /**
     * Needs InputMethodManagerMirror. It finds the current subtype, then returns the first enabled
     * input method that lists a subtype equal to it; no current subtype, no match or a missing
     * mirror gives null.
     */
    public static InputMethodInfo getCurrentInputMethodInfo(Context context)
    {
        if(InputMethodManagerMirror.isAvailable())
        {
            InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService("input_method");
            Object obj = InputMethodManagerMirror.getCurrentInputMethodSubtype(inputmethodmanager);
            Logger.debug("Utils", (new StringBuilder("have subtypes have cur ")).append(obj != null).toString());
            if(obj != null)
            {
                for(Iterator iterator = inputmethodmanager.getEnabledInputMethodList().iterator(); iterator.hasNext();)
                {
                    InputMethodInfo inputmethodinfo = (InputMethodInfo)iterator.next();
                    for(int i = 0; i < InputMethodInfoMirror.getSubtypeCount(inputmethodinfo); i++)
                        if(InputMethodInfoMirror.getSubtypeAt(inputmethodinfo, i).equals(obj))
                            return inputmethodinfo;

                }

                return null;
            }
            Logger.warn("Utils", "getCurInputMethod: null");
        }
        return null;
    }

    /**
     * Looper.prepare throws on a thread that already has a looper, so the check lets callers
     * invoke this more than once.
     */
    public static void prepareLooper()
    {
        if(Looper.myLooper() == null)
            Looper.prepare();
    }

    /**
     * Only SDK 14 and 15 enable the six static receivers; other levels leave component states
     * alone.
     */
    public static void enableStaticReceivers(Context context)
    {
        if(isSdkBetween14And15())
        {
            Class aclass[] = {
                ReceiverStaticInternal.class, ReceiverStaticNotification.class, ReceiverStaticPhoneState.class, ReceiverStaticMediaButton.class, ReceiverStaticCallRewriter.class, ReceiverStaticCallBlocker.class
            };
            int i = aclass.length;
            for(int j = 0; j < i; j++)
                ComponentUtils.setComponentEnabled(context, aclass[j].getName(), true);

        }
    }

    /**
     * Puts s in front of the message s1 as "s: s1", the form the error toasts use.
     */
    public static String prefixText(String s, String s1)
    {
        return s + ": " + s1;
    }

    /**
     * Padding that keeps content clear of a border i wide. The border is drawn wholly inside the
     * bounds, as GradientDrawable draws its stroke, so the padding is the full width.
     */
    public static int paddingFor(int i)
    {
        return i;
    }

}
