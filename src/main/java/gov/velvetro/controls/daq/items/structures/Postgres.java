package gov.velvetro.controls.daq.items.structures;

/*
 * Use these statics to control how/what is remembered for Postgres
 */
final class Postgres {
  // if DO_SYBASE is true, then act like the original code
  public static final boolean DO_SYBASE = false;
  // if DO_POSTGRES is true, then turn on special code for using Postgres
  public static final boolean DO_POSTGRES = (DO_SYBASE) ? false : true;

  // if DO_SYBASE_MOD is true, then do Sybase way of saving data modification in file
  // if DO_SYBASE_MOD is false, then do new way of calling a routine for saving data modifications
  public static final boolean DO_SYBASE_MOD = (DO_SYBASE) ? true : false;
  // if DO_POSTGRES_MOD is true, then turn on new way of calling a routine for saving data modifications
  public static final boolean DO_POSTGRES_MOD = (DO_POSTGRES) ? !DO_SYBASE_MOD : false;

}
