/*
 * Compile-time switches: with DO_SYBASE false, both Postgres flags are true and the Postgres SQL
 * is used.
 */
package gov.velvetro.controls.daq.bpm;

final class Postgres
{
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = !DO_SYBASE;

  public static final boolean DO_SYBASE_MOD = DO_SYBASE;
  public static final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
}
