package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

// special  postgres/sybase compile choice final set of booleans
final class Postgres {
	
	 /**
	  * Compile-time constants; each POSTGRES flag is always the negation of its SYBASE flag.
	  */
	 public static final boolean DO_SYBASE = false;  // if true use sybase
	 public static final boolean DO_POSTGRES = !DO_SYBASE;
	 public static final boolean DO_SYBASE_MOD = false;  // if true use sybase
	 public static final boolean DO_POSTGRES_MOD = !DO_SYBASE_MOD;
	
}
