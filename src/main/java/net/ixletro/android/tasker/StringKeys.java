/*
 * Three short string keys held in public static fields that are not final, so other code can
 * reassign them.
 */
package net.ixletro.android.tasker;

final class StringKeys
{
  public static String firstKey = "vdd";
  public static String secondKey = "idt";
  public static String thirdKey = "lus";
}
