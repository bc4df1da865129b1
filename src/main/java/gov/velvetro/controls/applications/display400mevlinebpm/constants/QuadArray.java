/*
 * Supplies the seventeen quads as LineElements of type "quad", each z paired with the name at the
 * same index. A z array longer than the name array would throw while constructing.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class QuadArray extends LineElementArray {
    private static double[] quadz = {0.446, 4.996, 9.627, 13.819, 18.306, 23.727, 
        25.787, 30.495, 36.383, 37.413, 38.978, 41.982, 48.604, 53.083, 54.534, 
        57.802, 59.435};
    private static String[] quadname = {"Q1", "Q2", "Q3", "Q4", "Q5", "Q6", 
        "Q7", "Q8", "Q9", "Q10", "Q11", "Q12", "Q13", "Q14", "Q15", "Q16", 
        "Q17"};

	protected void addLineElements() {
		for(int i=0; i < quadz.length; i++) {
			addLineElement(new LineElement("quad",quadname[i],quadz[i]));
		}
    }
}
