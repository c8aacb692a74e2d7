/*
 * Passcode dialog plus lock state held in static fields for the whole process. A correct passcode
 * in onClick clears lockEnabled, so isUnlocked is true and both lock checks report false until
 * relock() sets it again. Static helpers turn explicit and implicit lock flags into a LockState,
 * then into an icon and an alpha. setAction stores one pending action code with its arguments, and
 * takeActionCode and takeActionArgs each hand back their part and clear it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class LockDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Cleared only by a correct passcode and set again by relock(); every lock query checks it
     * first.
     */
    private static volatile boolean lockEnabled = true;

    // act on action once it's confirmed
    private static int actionCode = 0;
    private static Object[] actionArgs = null;

    private boolean passcodeOk = false;
    private boolean cancelled = false;

    /**
     * Indexed by LockState ordinal, so entries follow that enum's order; implicit states are drawn
     * half transparent.
     */
    private static final int lockAlphas[] = {
        0,      // NONE
        255,    // LOCKED
        128,    // LOCK_IMPLICIT
        255,    // UNLOCKED
        128     // UNLOCK_IMPLICIT
    };

    /**
     * Also indexed by ordinal; updateLockIcon never reads the NoLock entry because it hides the
     * view for that state.
     */
    private static final int lockIcons[] = {
        -1,     // NONE
        R.drawable.icon_lock_small,
        R.drawable.icon_lock_small,
        R.drawable.zza_icon_openlock_small,
        R.drawable.zza_icon_openlock_small
    };

    private EditText passcodeText;


    public static int getLockIcon(LockState ils)
    {
        return lockIcons[ils.ordinal()];
    }

    public static LockState getLockState(boolean explicitLock, 
                                         boolean implicitLock, 
                                         boolean homeScreen,
                                         boolean lockActive)
    {
        // Explicit wins over implicit. Example: implicit lock only, on the home screen and
        // lockActive false, gives LockedImplicit; the same flags with lockActive true or off the
        // home screen give UnlockedImplicit.
        return (!lockActive && homeScreen)
               ?  (explicitLock 
                   ? LockState.Locked 
                   : (implicitLock ? 
                       LockState.LockedImplicit : 
                       LockState.NoLock))
               :  (explicitLock 
                   ? LockState.Unlocked
                   : (implicitLock ? 
                       LockState.UnlockedImplicit : 
                       LockState.NoLock));
    }

    public static void updateLockIconFromState
                                        (ImageView iv, 
                                         boolean explicitLock, 
                                         boolean implicitLock,
                                         boolean homeScreen,
                                         boolean lockActive)
    {
        updateLockIcon(iv, 
                       getLockState(explicitLock, implicitLock, 
                                    homeScreen, lockActive));
    }

    public static void updateLockIcon(ImageView iv, LockState ils)
    {
        final boolean noLock = (ils == LockState.NoLock);
        iv.setVisibility(noLock ? View.GONE : View.VISIBLE);
        if (!noLock)
        {
            iv.setImageResource(getLockIcon(ils));
            iv.setAlpha(lockAlphas[ils.ordinal()]);
        }
    }

    public LockDialog(Context context) 
    {
        super(context);

        // The no-title feature has to be requested before setContentView, and the theme comes last
        // because it finds the layout's views through the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.proxylock);

        passcodeText = (EditText)findViewById(R.id.passcode_text);
        passcodeText.setInputType(InputType.TYPE_CLASS_PHONE);
        passcodeText.setTransformationMethod
                            (new PasscodeMaskMethod(LockDialog.this));

        findViewById(R.id.button_done).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText
                            (ResourceUtils.getString(getContext(), 
                             1728, new Object[0]));

        ThemeUtils.applyThemeToDialog(this);
    }


    // SETUP //

    public static boolean isAppLockEnabled(Context context)
    {
        // Needs both the runtime flag and the stored "lae" preference, which defaults to false.
        return 
            lockEnabled && TaskerUtils.getMainPrefs(context).getBoolean("lae", false);
    }

    public static boolean isPasscodeLockActive(Context context)
    {
        return lockEnabled && hasPasscode(context);
    }

    private static String getPasscode(Context context)
    {
        return TaskerUtils.getMainPrefs(context).getString("lcD", "");
    }

    public static boolean hasPasscode(Context context)
    {
        return getPasscode(context).length() > 0;
    }


    // LOCK/UNLOCK //

    public static boolean isUnlocked()
    {
        return !lockEnabled;
    }

    public static void relock()
    {
        lockEnabled = true;
    }

    public static int takeActionCode()
    {
        // Zero means nothing is pending; the code is still cleared and returned, so each stored
        // action is taken once.
        if (actionCode == 0)
            Logger.warn("UILockDialog", "getActionCode: NONE");

        int code = actionCode;
        actionCode = 0;
        return code;
    }

    public static void setAction(int action, Object[] args)
    {
        actionCode = action;
        actionArgs = args;
    }

    public static Object[] takeActionArgs()
    {
        // Clears the stored args, so a second call returns null.
        Object[] args = actionArgs;
        actionArgs = null;
        return args;
    }


    // CANCEL //

    public final void markCancelled()
    {
        // Only this method sets the flag; the cancel path in onClick does not.
        cancelled = true;
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    public final boolean isPasscodeEntered()
    {
        return passcodeOk;
    }


    // LISTENER //

    public void onClick(View vv) 
    {
        // The done button checks the passcode; any other clicked view cancels the dialog.
        if (vv.getId() == R.id.button_done)
        {
            String entered = TaskerUtils.getTrimmedText(passcodeText);

            // Exact, case-sensitive match with the stored passcode; success lifts every lock check
            // until relock().
            if (entered.equals(getPasscode(getContext())))
            {
                passcodeOk = true;
                lockEnabled = false;
                dismiss(); 
            }
            else 
            {
                // On a mismatch the dialog stays open, showing an error and an emptied field.
                TaskerUtils.showErrorRes(getContext(), 1684, new Object[0]);
                passcodeText.setText("");
            }
        }
        else
            cancel();
    }

}
