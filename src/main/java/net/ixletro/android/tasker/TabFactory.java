/*
 * Contract for building the ActionDataReader for a given tab index.
 */
package net.ixletro.android.tasker;

interface TabFactory {
    ActionDataReader createTab(int i);
}
