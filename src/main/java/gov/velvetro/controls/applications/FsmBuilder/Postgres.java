package gov.velvetro.controls.applications.FsmBuilder;

/**
 * Postgres turns ON/OFF postgres handling for the FsmEmulator.
 * It cannot be turned off at runtime.
 */
final class Postgres {
  public static final boolean DO_SYBASE     = false;
  public static final boolean DO_POSTGRES   = true;
  /**
   * True only when both are off. These are compile-time constants, so classes that use them must
   * be recompiled after a change.
   */
  public static final boolean DO_SYBASE_MOD = ((!DO_SYBASE) && (!DO_POSTGRES));
  public static final boolean DO_POSTGRES_MOD = ((!DO_SYBASE) && DO_POSTGRES);
}
