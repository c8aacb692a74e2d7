/*
 * Two-valued flag: something is either Active or Passive.
 */
package net.ixletro.android.tasker;

public enum ActiveState
{
    Active,
    Passive
}
