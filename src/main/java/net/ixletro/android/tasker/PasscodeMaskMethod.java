/*
 * Masks passcode text as PasswordTransformationMethod does, and keeps a reference to the
 * LockDialog that created it.
 */
package net.ixletro.android.tasker;

import android.text.method.PasswordTransformationMethod;

final class PasscodeMaskMethod extends PasswordTransformationMethod
{
    final LockDialog dialog;
    
    PasscodeMaskMethod(LockDialog passcodeDialog)
    {
        super();
        dialog = passcodeDialog;
    }
}
