package gov.velvetro.controls.applications.CMTFBeamSize;

// These variables determine whether we are generating a postgres database statement or a 
//  sybase database statement.
//    
final class Postgres {
  public final static boolean DO_SYBASE = !Postgres.DO_POSTGRES;
  public final static boolean DO_POSTGRES = true;
  
  public final static boolean DO_SYBASE_MOD = !Postgres.DO_POSTGRES_MOD;
  public final static boolean DO_POSTGRES_MOD = true;
}
