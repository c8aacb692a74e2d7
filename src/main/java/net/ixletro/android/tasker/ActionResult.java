/*
 * Declares five result constants with no fields, methods or behaviour attached.
 */
package net.ixletro.android.tasker;

public enum ActionResult
{
    Disabled, 
    Err, 
    ErrIgnore, 
    Exception, 
    OK
}
