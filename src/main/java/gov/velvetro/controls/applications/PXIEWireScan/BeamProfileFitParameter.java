/*
 * Holds one fit parameter's label, unit, value and whether it is fittable and settable. A null
 * label becomes "Unknown", and a null unit is replaced so it is never null.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

/*
 * Description of a fit parameter
 */

public class BeamProfileFitParameter {
	
	 String label;
	 String unit;
	 double value;
	 boolean fitable;
	 boolean settable;
	 
	 BeamProfileFitParameter(String lab, String u, double v, boolean f, boolean s) {
		 if (lab == null)
			 lab = "Unknown";
		 this.label = new String(lab) ;
		 if (u == null)
			 u = "";
		 this.unit = new String(u); 
		 this.value = v;
		 this.fitable = f;
		 this.settable = s;
	 }
	 
}
