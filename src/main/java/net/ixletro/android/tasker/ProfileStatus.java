/*
 * Enumerates three status values; the constants carry no data or behavior.
 */
package net.ixletro.android.tasker;

public enum ProfileStatus
    {
        Active,
        Inactive,
        Instant
    }
