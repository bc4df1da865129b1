package gov.velvetro.controls.tools.UserInterface.PickerBeans;

/**
Simple constants for ad-hoc conditional compilation.

Branches on these compile-time constant finals are removed by the compiler,
so the code behavior is switched in the source.
**/

final class Postgres
{
  /**
   * These are compile-time constants, so they are inlined into the classes that read them.
   * Changing one means recompiling those classes.
   */
  public static final boolean DO_SYBASE     = false;
  public static final boolean DO_POSTGRES   = true;

  public static final boolean DO_SYBASE_MOD   = false;
  public static final boolean DO_POSTGRES_MOD   = true;

}
