/*
 * Supplies the twelve multiwires as LineElements of type "multiwire", each z paired with the name
 * at the same index. A z array longer than the name array would throw while constructing.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class MultiwireArray extends LineElementArray {
    private static double[] multiwirez = {8.784, 12.973, 16.482, 24.241, 29.657, 33.66, 
	39.523, 45.902, 47.567, 54.819, 58.005, 59.638};
    private static String[] multiwirename = {"MW1", "MW2", "MW3", "MW4", "MW5", "MW6", 
	"MW7", "MW8", "MW9", "MW10", "MW11", "MW12"};

	protected void addLineElements() {
	    for(int i=0; i < multiwirez.length; i++) {
	    	addLineElement(new LineElement("multiwire",multiwirename[i],multiwirez[i]));
	    }
    }
}
