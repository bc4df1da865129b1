/*
 * Static final boolean switches: both Sybase flags are off and both Postgres flags are on, so code
 * that tests them is fixed at compile time.
 */
package gov.velvetro.controls.applications.PXIEDeviceSave;

final class Postgres {
  
public final static boolean DO_SYBASE = false;
public final static boolean DO_POSTGRES = true;

public final static boolean DO_SYBASE_MOD = false;
public final static boolean DO_POSTGRES_MOD = true;

}
