/*
 * Supplies the thirteen trims as LineElements of type "trim", each z paired with the name at the
 * same index. The two arrays must stay equal in length.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class TrimArray extends LineElementArray {
    private static double[] trimz = {9.152, 13.305, 17.795, 23.922, 25.301, 30.668, 
	34.023, 42.196, 45.471, 48.121, 52.045, 60.07848, 61.87198};
    private static String[] trimname = {"TQ3", "TQ4", "TQ5", "TQ6", "TQ7", "TQ8", 
	"TMV2", "TQ12", "TDEB", "TQ13", "TQ14", "TINJ1", "TINJ2"};

	protected void addLineElements() {
	    for(int i=0; i < trimz.length; i++) {
	    	addLineElement(new LineElement("trim",trimname[i],trimz[i]));
	    }
    }
}
