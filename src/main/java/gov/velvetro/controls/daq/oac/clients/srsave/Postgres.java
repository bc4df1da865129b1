/*
 * Holds four constant boolean switches; each MOD flag has the same value as its plain counterpart.
 */
package gov.velvetro.controls.daq.oac.clients.srsave;

final class Postgres {
  static public final boolean DO_SYBASE = false;
  static public final boolean DO_POSTGRES = true;
  
  static public final boolean DO_SYBASE_MOD = false;
  static public final boolean DO_POSTGRES_MOD = true;
}
