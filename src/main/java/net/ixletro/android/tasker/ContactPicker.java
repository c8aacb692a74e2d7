package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

/**
 * Picks a contact's phone entry with the system picker and puts its name, number or both into an
 * argument edit.
 */
public final class ContactPicker {
    private static final String TAG = "ContactPicker";
    static final int REQUEST_CODE = 54;

    /** handleResult modes: what goes into the edit. */
    static final int MODE_NAME = 0;
    static final int MODE_NUMBER = 1;
    static final int MODE_NAME_AND_NUMBER = 2;

    private ContactPicker() {}

    /**
     * Starts the picker for a result; false when no picker is installed. withEmail is not offered
     * by the phone picker and is logged only.
     */
    public static boolean pick(Activity activity, boolean withEmail) {
        if (withEmail) {
            Logger.debug(TAG, "pick: email not offered, picking phone entries");
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "pick: " + e);
            TaskerUtils.showErrorRes(activity, 1605, new Object[0]);
            return false;
        }
    }

    public static boolean isRequest(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    /**
     * Puts the picked entry into edit as the mode says; append adds it after a comma when the edit
     * has text. Returns false when the result holds no usable entry (a cancel returns true).
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, ContentResolver cr, EditText edit,
            int mode, boolean append) {
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return false;
        }
        String name = null;
        String number = null;
        Cursor c = null;
        try {
            c = cr.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
                number = c.getString(1);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "handleResult: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String value;
        if (mode == MODE_NUMBER) {
            value = number;
        } else if (mode == MODE_NAME_AND_NUMBER) {
            value = name == null ? number : number == null ? name : name + " " + number;
        } else {
            value = name;
        }
        if (value == null || value.length() == 0) {
            return false;
        }
        String current = TaskerUtils.getTrimmedText(edit);
        TaskerUtils.replaceText(edit, append && current.length() > 0 ? current + "," + value : value);
        return true;
    }
}
