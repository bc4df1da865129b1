package gov.velvetro.controls.applications.osda;

//##################### programmer compilation flags ###############################
final class Postgres { //package private!
   /**
    * Flag to write Sybase code
    */
   public static final boolean DO_SYBASE = false;
   
   /**
    * Flag to write Postgres code
    */
   public static final boolean DO_POSTGRES = true;

   /**
    * Flag to write modified Sybase code
    */
   public static final boolean DO_SYBASE_MOD = false;

    /**
    * Flag to write modified Postgres code
    */
   public static final boolean DO_POSTGRES_MOD = true;

}
