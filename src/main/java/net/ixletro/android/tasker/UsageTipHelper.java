/*
 * Counts how often each tip is requested, in a preferences file, and shows the tip once, at the
 * call where the count reaches a given threshold, either as a long toast or as an OK dialog. Type
 * 1 tips are counted and shown even when the "tpEn" setting is off. resetCount removes a tip's
 * count so that counting starts again.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Spanned;

public final class UsageTipHelper {

    private static boolean countAndTip(Context con, boolean asToast, int type, int resID,
            int minCount) {
        boolean result = false;

        // With tips switched off, other types neither count nor show.
        if ((type == 1)
                || con.getSharedPreferences(Constants.PREFS_SETTINGS, 0).getBoolean("tpEn", true)) {
            String key = getCountKey(con, resID);

            SharedPreferences usePrefs = con.getSharedPreferences(Constants.PREFS_USE_COUNTS, 0);

            int count = usePrefs.getInt(key, 0) + 1;

            // The count is written before the check, so every call advances it.
            usePrefs.edit().putInt(key, count).commit();

            // Equality rather than greater-than means the tip appears exactly once. With minCount
            // 1, the first call shows it and later calls do not.
            if (count == minCount) {
                result = true;
                // Type 0 takes one lead-in string and every other type takes the other.
                int id = type == 0 ? 401 : 193;
                Resources res = con.getResources();

                Spanned tipMsg = ResourceUtils.getStyledText(res, resID, new Object[0]);
                String leadIn = ResourceUtils.getString(con, id, new Object[0]);

                if (asToast)
                    TaskerUtils.showLongToast(con, leadIn + "\n\n" + tipMsg, new Object[0]);
                else
                    DialogHelper.showOkDialog(con, id, tipMsg);
            }
        }

        return result;
    }

    /**
     * Dialog form, type 0, shown on the first call.
     */
    public static boolean tipOnce(Context con, int resourceId) {
        return tipWithNotification(con, 0, resourceId, 1);
    }

    public static void resetCount(Context con, int resourceId) {
        con.getSharedPreferences(Constants.PREFS_USE_COUNTS, 0).edit()
                .remove(getCountKey(con, resourceId)).commit();
    }

    public static boolean tipAsToast(Context con, int type, int resourceId, int minCount) {
        return countAndTip(con, true, type, resourceId, minCount);
    }

    public static boolean tipWithNotification(Context con, int type, int resourceId, int minCount) {
        return countAndTip(con, false, type, resourceId, minCount);
    }

    private static String getCountKey(Context con, int resourceId) {
        // The key is built from the tip's own text through TaskerUtils.weightedCharSum, so a
        // change in that text gives a new key and the count starts again.
        return ResourceUtils.getString(con, 401, new Object[0])
                + String.valueOf(TaskerUtils.weightedCharSum(ResourceUtils.getString(con, resourceId,
                        new Object[0])));
    }
}
