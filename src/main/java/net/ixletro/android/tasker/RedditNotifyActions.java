/*
 * Three index-matched tables of four entries each: change actions, the extra holding a count or
 * total for each action, and the extra holding new messages.
 */
package net.ixletro.android.tasker;

final class RedditNotifyActions
{
  public static final String[] inboxActions = { "com.gray101.redditnotify.intents.inboxchanged", "com.gray101.redditnotify.intents.modmailchanged", "com.gray101.redditnotify.intents.karmachanged.link", "com.gray101.redditnotify.intents.karmachanged.comment" };
  public static final String[] countExtras = { "com.gray101.redditnotify.intents.inboxchanged.count", "com.gray101.redditnotify.intents.modmailchanged.count", "com.gray101.redditnotify.intents.karmachanged.link.total", "com.gray101.redditnotify.intents.karmachanged.comment.total" };
  /**
   * Only the first two actions have a new-messages extra; entries 2 and 3 are null and must be
   * checked before use.
   */
  public static final String[] newMessageExtras = { "com.gray101.redditnotify.intents.inboxchanged.new.messages", "com.gray101.redditnotify.intents.modmailchanged.new.messages", null, null };
}
