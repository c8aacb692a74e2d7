/*
 * Runnable that asks the stored InputMethodManager to show the soft keyboard for the stored text
 * field, so the request can be posted and run later.
 */
package net.ixletro.android.tasker;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable
{
    final InputMethodManager inputManager;
    final EditText textField;
    
    ShowKeyboardRunnable(InputMethodManager manager, EditText editText)
    {
        inputManager = manager;
        textField = editText;
    }

    public final void run()
    {
        inputManager.showSoftInput(textField, 1);
    }
}
