/*
 * Compile-time flags choosing Postgres SQL syntax over Sybase, for both plain and modified
 * statements.
 */
package gov.velvetro.controls.daq.oac.clients.trrec;

/*
 * Syntax settings for Postgres vs. SyBase
 *
 */

final class Postgres {
  public final static boolean DO_SYBASE = false;
  public final static boolean DO_POSTGRES = true;
  public final static boolean DO_SYBASE_MOD = false;
  public final static boolean DO_POSTGRES_MOD = true;
}
