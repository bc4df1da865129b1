package gov.velvetro.controls.tools.ticker;

/**
  * Flags selecting the database back end.
  */
final class Postgres {
  /**
   * These are compile-time constants that enable the Postgres paths and disable the Sybase paths.
   */
  public final static boolean DO_SYBASE = false;
  public final static boolean DO_POSTGRES = true;
  public final static boolean DO_SYBASE_MOD = false;
  public final static boolean DO_POSTGRES_MOD = true;
}
