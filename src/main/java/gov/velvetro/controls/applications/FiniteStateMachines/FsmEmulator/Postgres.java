/*
 * Compile-time flags selecting the database backend: the Postgres flags are true and the Sybase
 * flags false, each pair written two ways.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

final class Postgres {

  static public final boolean DO_SYBASE = false;
  static public final boolean DO_POSTGRES = true; 
  static public final boolean DO_SYBASE_MOD        = ( 1 == 0 );      // = (DO_SYBASE)
  static public final boolean DO_POSTGRES_MOD      = ( 1 == 1 );     // = (DO_POSTGRES)


}
