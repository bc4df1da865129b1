/*
 * Holds four compile-time boolean flags, with the Postgres pair enabled and the Sybase pair
 * disabled.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

final class Postgres {
   public static final   boolean DO_SYBASE     = false ;
   public static final   boolean DO_POSTGRES   = true ;
   public static final   boolean DO_SYBASE_MOD     = false ;
   public static final   boolean DO_POSTGRES_MOD   = true ;
}
