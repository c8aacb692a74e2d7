/*
 * Three actions under one prefix (availability, login, logout) and four availability state names.
 */
package net.ixletro.android.tasker;

final class OcsActions
{
  public static final String[] ocsActions = { "ocs.android.pro.SET_AVAILABILITY", "ocs.android.pro.LOGIN", "ocs.android.pro.LOGOUT" };
  public static final String[] ocsStates = { "AVAILABLE", "BUSY", "AWAY", "OFFLINE" };
}
