/*
 * Three app package names kept as one shared static array.
 */
package net.ixletro.android.tasker;

final class K9MailPackages
{
  public static final String[] k9Packages = { "com.fsck.k9", "com.kaitenmail", "org.koxx.k9ForPureWidget" };
}
