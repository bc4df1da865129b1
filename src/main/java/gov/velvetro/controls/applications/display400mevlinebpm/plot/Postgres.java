package gov.velvetro.controls.applications.display400mevlinebpm.plot;

final class Postgres {
  /**
   *  Compile-time switches selecting the database backend.
   *  Note: DO_SYBASE and DO_SYBASE_MOD should have the same values
   *  and so should DO_POSTGRES and DO_POSTGRES_MOD
   */

  public static final boolean DO_SYBASE = false;
  /**
   * As compile-time constants, these switches let the compiler drop any branch they turn off.
   */
  public static final boolean DO_POSTGRES = true;

  public static final boolean DO_SYBASE_MOD=false;
  public static final boolean DO_POSTGRES_MOD=true;
}
