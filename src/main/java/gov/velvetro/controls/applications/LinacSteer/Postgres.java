/*
 * Compile-time database flags: Postgres on, Sybase off, each _MOD flag mirroring its base flag.
 */
package gov.velvetro.controls.applications.LinacSteer;

/**
 * Database selection flags.
 */

final class Postgres {

  public static final boolean DO_SYBASE		= false;
  public static final boolean DO_POSTGRES	= true;
  public static final boolean DO_SYBASE_MOD		= DO_SYBASE;
  public static final boolean DO_POSTGRES_MOD	= DO_POSTGRES;

}
