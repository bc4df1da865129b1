package gov.velvetro.controls.webapps.BossOSchedule;

/**
* Flags choosing between the Sybase and the Postgres SQL variants.
*/
final class Postgres {
   public final static boolean DO_SYBASE = false;
   public final static boolean DO_POSTGRES = true;
   public final static boolean DO_SYBASE_MOD = false;
   public final static boolean DO_POSTGRES_MOD = true;
}
