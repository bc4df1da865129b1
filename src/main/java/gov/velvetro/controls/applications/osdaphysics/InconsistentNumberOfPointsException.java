package gov.velvetro.controls.applications.osdaphysics;

/** 
 * Thrown when a number of points is inconsistent.
 */
public class InconsistentNumberOfPointsException extends RuntimeException {
   
	/**
	 * This is a RuntimeException, so no throws clause is needed.
	 */
	private static final long serialVersionUID = 1L;

public InconsistentNumberOfPointsException() {
     super();
   }

   public InconsistentNumberOfPointsException(String s) {
     super(s);
   }

}
