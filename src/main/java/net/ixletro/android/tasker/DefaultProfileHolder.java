/*
 * Exposes EntityType.Profile as a static constant.
 */
package net.ixletro.android.tasker;

final class DefaultProfileHolder
{
  public static final EntityType defaultProfileType = EntityType.Profile;
}
