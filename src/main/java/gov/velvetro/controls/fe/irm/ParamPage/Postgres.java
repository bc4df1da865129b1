/*
 * Fixed boolean switches: both Postgres flags are true and both Sybase flags are false.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

final class Postgres {
  public static final boolean DO_SYBASE = false;
  public static final boolean DO_POSTGRES = true;
  public static final boolean DO_SYBASE_MOD = false;
  public static final boolean DO_POSTGRES_MOD = true;
}
