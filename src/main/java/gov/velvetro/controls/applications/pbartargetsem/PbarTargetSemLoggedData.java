/*
 * Holds logged target SEM data as public two-dimensional arrays, each with a public count, for
 * other classes to fill and read. The timestamp array is static, so every instance and the
 * mountain plot share it. getLoggedDataCount reports each call to the status display and the
 * message publisher, and to standard output when the static debug flag is set, then returns the
 * TSMHA count alone.
 */
package gov.velvetro.controls.applications.pbartargetsem;

public final class PbarTargetSemLoggedData {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so setting it affects every instance.
	 */
	private static boolean classBugs=false;

	// TSMHA timestamps in seconds
  public static long[][] d_tsmhaTimes = (long[][]) null;
  public double[][] d_tsmha = (double[][]) null;
  public double[][] d_tsmva = (double[][]) null;
  public double[][] d_tsmhs = (double[][]) null;
  public double[][] d_tsmvs = (double[][]) null;
  public double[][] d_tsmhm = (double[][]) null;
  public double[][] d_tsmvm = (double[][]) null;
  public double[][] d_tsmhwa = (double[][]) null;
  public double[][] d_tsmvwa = (double[][]) null;
  public double[][] d_tsmwdw = (double[][]) null;
  public double[][] d_tsmthr = (double[][]) null;
  public double[][] d_trsmx = (double[][]) null;
  public double[][] d_trsmy = (double[][]) null;
  public int d_tsmhaCount = 0;
  public int d_tsmvaCount = 0;
  public int d_tsmhsCount = 0;
  public int d_tsmvsCount = 0;
  public int d_tsmhmCount = 0;
  public int d_tsmvmCount = 0;
  public int d_tsmhwaCount = 0;
  public int d_tsmvwaCount = 0;
  public int d_tsmwdwCount = 0;
  public int d_tsmthrCount = 0;
  public int d_trsmxCount = 0;
  public int d_trsmyCount = 0;
  
  public int getLoggedDataCount(){
	  PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + 
				" PbarTargetSemLoggedData.getLoggedDataCount() method called");
	  PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() + 
	  " PbarTargetSemLoggedData.getLoggedDataCount() method called");
	  if(classBugs) {System.out.println("Time: " + 
		  PbarTargetSem.timeStamper() +  
		  " PbarTargetSemLoggedData.getLoggedDataCount() method called");}
	  return d_tsmhaCount;
  }
  
    
  // sets class level bugs on for debugging data structure
  public static void setClassBugs(boolean onOff){
			PbarTargetSemLoggedData.classBugs = onOff;
  }
  
  @Override
  public String toString() {
    // Produces the same text as Object's default toString.
    return getClass().getName() + '@' + Integer.toHexString(hashCode());
  } 
}
