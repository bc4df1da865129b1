/*
 * Holds constant switches: both POSTGRES flags are true and both SYBASE flags are false.
 */
package gov.velvetro.controls.daq.events;

final class Postgres  {

 public static  final boolean DO_SYBASE = false;
 public static  final boolean DO_POSTGRES = true;
 public static  final boolean DO_SYBASE_MOD = false;
 public static  final boolean DO_POSTGRES_MOD = true;

}
