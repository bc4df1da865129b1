/*
 * Holds constant flags; SerbalImpl reads DO_POSTGRES to choose which form of each SQL string it
 * builds.
 */
package gov.velvetro.controls.daq.oac.clients.serbal;

final class Postgres
{
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = true;

  public static final boolean DO_SYBASE_MOD = false;
  public static final boolean DO_POSTGRES_MOD = true;
}
