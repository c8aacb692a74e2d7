/*
 * Rejects every edit: inserted text is replaced by nothing, and a deletion returns the removed
 * span, putting it back.
 */
package net.ixletro.android.tasker;

import android.text.InputFilter;
import android.text.Spanned;

final class BlockInputFilter implements InputFilter
{
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        return ((source.length() > 0) ? "" : dest.subSequence(dstart, dend));
    }
}
