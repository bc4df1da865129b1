/*
 * Compile-time flags selecting the database dialect: Postgres on, Sybase off.
 */
package gov.velvetro.controls.daq.logger;

final class Postgres {
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = true;
  public static final boolean DO_SYBASE_MOD = false && !DO_POSTGRES;
  public static final boolean DO_POSTGRES_MOD = true;
}
