/*
 * Holds constant flags for the database flavor: Postgres on and Sybase off, so DO_POSTGRES_MOD is
 * true and DO_SYBASE_MOD is false.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

final class Postgres
{
   public static final boolean DO_SYBASE = false;  // run against Sybase
   public static final boolean DO_POSTGRES = true; // run against postgres
   
   public static final boolean DO_SYBASE_MOD = DO_SYBASE && DO_POSTGRES;
   public static final boolean DO_POSTGRES_MOD = DO_POSTGRES && !DO_SYBASE;
}
